/*
 * Robolectric tests of the daily check-in against a stub backend, with a registered user id saved
 * in preferences before each test: checking in from the offer list's strip, one check-in a day,
 * refused replies not counted as done, and the reminder alarm with an offline retry. Tests drive
 * activities and broadcasts, then use AppHost.waitFor to run the main looper until replies handled
 * on background threads show up in views, toasts, preferences or notifications. The helpers fire
 * the next scheduled alarm, get the notification manager, and set connectivity to one Wi-Fi
 * network or none.
 */
package com.app.arcinfoway.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.CustomView.CheckInViewFull;
import com.app.arcinfoway.checkin.Ui.TransferCreditsDialog;
import com.app.arcinfoway.checkin.receiver.NetworkReceiver;
import com.app.arcinfoway.checkin.scheduling.AppAlarmManager;
import com.app.arcinfoway.checkin.scheduling.CheckInPreferences;
import com.app.arcinfoway.checkin.util.CheckInUtils;

import free.mobile.vollet.com.AppHost;
import free.mobile.vollet.com.AppRun;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.config.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInFlowTest {
    private static final String ALARM = CheckInUtils.ACTION_CHECK_IN_NOTIFICATION;
    private StubServer server;
    private String userId;
    private Application app;

    @Before
    public void registeredUser() {
        server = AppHost.backend();
        // The backend's id for the seeded account, saved under userIdKey so every screen and
        // receiver acts as that user.
        userId = server.userId("asha.k@example.com");
        app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).saveString(AppPreferences.userIdKey, userId);
    }

    @Test
    public void checkInFromOfferList() throws Exception {
        ScreenOffer offers = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        CheckInViewFull strip = offers.findViewById(R.id.checkInView);
        // Waits because the strip's text only appears once the check-in details have come back
        // from the backend.
        AppHost.waitFor("check-in strip", () -> AppHost.texts(strip).contains("Check-In today for 0.5 Rs"));
        strip.performClick();
        // Builds CheckInActivity from the very intent the strip's click started, so it gets any
        // extras the strip passed.
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
        LinearLayout days = checkIn.findViewById(R.id.llDays);
        assertEquals(7, days.getChildCount());
        AppRun.screenshot(checkIn.getWindow().getDecorView(), "CheckInActivity");

        Button button = checkIn.findViewById(R.id.btnCheckIn);
        button.performClick();
        // Idling two seconds lets delayed UI steps after the tap run before waiting on the
        // backend's reply.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor("check-in answered", () -> !button.isEnabled());
        assertEquals(42.5, server.balance(userId), 0.001);
        // The new balance reaches the offer list's preferences by broadcast, which arrives after
        // the backend has already credited it.
        AppHost.waitFor("balance broadcast to the offer list", () -> "42.5".equals(new AppPreferences(app).getCurrentBalance()));
        assertTrue(((TextView) TransferCreditsDialog.instance.findViewById(R.id.tvMsg)).getText().toString().startsWith("Congratulations"));
        AppRun.screenshot(TransferCreditsDialog.instance.getWindow().getDecorView(), "TransferCreditsDialog");
        // A successful check-in also schedules the reminder alarm.
        assertTrue(AppAlarmManager.isScheduled(app, ALARM));
        assertTrue(AppHost.texts(strip).contains("Checked-In today. Tomorrow: 0.5 Rs"));
        AppRun.screenshot(strip, "CheckInViewFull");
    }

    /** After today's check-in: the screen opens disabled, back reminds of tomorrow, the alarm asks nothing. */
    @Test
    public void oneCheckInADay() {
        CheckInActivity first = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        AppHost.waitFor("days", () -> ((LinearLayout) first.findViewById(R.id.llDays)).getChildCount() == 7);
        first.findViewById(R.id.btnCheckIn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor("checked in", () -> !first.findViewById(R.id.btnCheckIn).isEnabled());

        // A second screen opened after the check-in shows the button disabled, since the day is
        // already done.
        CheckInActivity again = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.btnCheckIn).isEnabled());
        again.onBackPressed();
        assertEquals("Check-In tomorrow for 0.5 Rs", ShadowToast.getTextOfLatestToast());

        online(true);
        fireAlarm();
        // Across the whole test the backend saw one details request and one check-in, and the
        // alarm posted no reminder but is still scheduled.
        assertEquals(1, server.calls("get_camp_details_newV1.php"));
        assertEquals(1, server.calls("check_in_newV1.php"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(AppAlarmManager.isScheduled(app, ALARM));
    }

    /** Refusals are not taken as done: refused details are asked for again on the next start, a refused check-in marks no day. */
    @Test
    public void refusedRepliesAreNotTakenAsDone() {
        // A blocked user gets refusals, so the first start's details request is refused and shown
        // as a toast.
        server.setBlocked(userId, true);
        Robolectric.buildActivity(CheckInActivity.class).setup();
        AppHost.waitFor("refusal", () -> server.calls("get_camp_details_newV1.php") == 1 && ShadowToast.shownToastCount() == 1);
        server.setBlocked(userId, false);
        // After unblocking, a new start asks for the details again, which shows the refused reply
        // was not stored as done.
        CheckInActivity first = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        AppHost.waitFor("days", () -> ((LinearLayout) first.findViewById(R.id.llDays)).getChildCount() == 7);

        // Opened before the first check-in so its button is still enabled, letting the backend
        // refuse a duplicate check-in for the same day.
        CheckInActivity second = Robolectric.buildActivity(CheckInActivity.class).setup().get(); // open before the check-in below
        first.findViewById(R.id.btnCheckIn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor("checked in", () -> first.isCheckInForTheDay);
        second.findViewById(R.id.btnCheckIn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor("second check-in refused", () -> "You have already checked in today.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused check-in leaves the day unmarked, shows no dialog, and the balance reflects
        // one credit only.
        assertFalse(second.isCheckInForTheDay);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(42.5, server.balance(userId), 0.001);
    }

    /** Boot sets the alarm; it reminds when online; offline it waits for connectivity, then asks and reminds. */
    @Test
    public void alarmThenOfflineRetry() throws Exception {
        // The boot broadcast is enough to schedule the alarm without any screen having opened.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(AppAlarmManager.isScheduled(app, ALARM));

        online(true);
        fireAlarm();
        // Online, the alarm posts one reminder on the check-in channel and reschedules itself.
        AppHost.waitFor("reminder", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
        assertEquals(CheckInUtils.CHANNEL_ID, shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
        assertTrue(AppAlarmManager.isScheduled(app, ALARM));
        // Cleared so the count after reconnecting starts from zero.
        notifications().cancelAll();

        online(false);
        fireAlarm();
        // Offline, the alarm only sets the need-to-call flag, leaves the alarm unscheduled and
        // sends no request, so the details count stays at 1.
        assertTrue(new CheckInPreferences(app).isNeedToCallApi());
        assertFalse(AppAlarmManager.isScheduled(app, ALARM));
        assertEquals(1, server.calls("get_camp_details_newV1.php"));

        // The second details request is refused: no reminder, and NetworkReceiver stays enabled so
        // the next connectivity change tries again.
        server.setBlocked(userId, true); // the first reply on reconnect is a refusal: no reminder, the next change asks again
        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("refusal handled", () -> server.calls("get_camp_details_newV1.php") == 2 && !NetworkReceiver.receiverDisabled);
        server.setBlocked(userId, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("reminder after reconnect", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
        // The third request succeeds: one reminder, the flag cleared, the alarm rescheduled and
        // the receiver still enabled.
        assertEquals(3, server.calls("get_camp_details_newV1.php"));
        assertFalse(new CheckInPreferences(app).isNeedToCallApi());
        assertTrue(AppAlarmManager.isScheduled(app, ALARM));
        assertFalse(NetworkReceiver.receiverDisabled);

        // Tapping the reminder opens CheckInActivity.
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        assertEquals(CheckInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fireAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the earliest scheduled alarm, then idles the main looper so its receiver runs
        // before the checks.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    /** A Wi-Fi network or none; Robolectric's default networks carry no type name, which NetworkReceiver reads. */
    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are removed first, so online(false) leaves the device with no network at
        // all.
        shadowOf(cm).clearAllNetworks();
        if (on) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // mTypeName is the field behind getTypeName, the value NetworkReceiver reads.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), wifi);
        }
    }
}
