/*
 * Runs the splash screen against the stub backend through sign-in, the gender and age prompts,
 * registration and the hand-off to ScreenOffer. It also covers the failure dialogs, the double
 * back press and install referrer handling. Each test gets a fresh backend and an AppPreferences
 * on the application context, so values the activity stores can be read back directly. choose taps
 * an entry in the latest single-choice dialog after checking its title. dialogOf and dialogMessage
 * find the message dialog owned by a given activity, nextActivity skips past the account picker to
 * the screen opened after it, and playReferrer installs a referrer service that answers every bind
 * with a chosen referrer.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.config.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        server = AppHost.backend("is_ayet_offer_active", true); // as seeded: no offer screen opens here
        prefs = new AppPreferences(app);
    }

    /** Job 1: the app starts, a new user accepts the terms, signs in, answers the prompts, is registered and reaches ScreenOffer. */
    @Test
    public void newUserSignsInAndReachesOffers() throws Exception {
        // Both notification channels must already exist before any activity is built here, so they
        // come from application start-up.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(FrechargeApplication.appName));
        assertNotNull(nm.getNotificationChannel(com.app.arcinfoway.checkin.util.CheckInUtils.CHANNEL_ID));

        AppHost.addGoogleAccount("new.user@example.com");
        // The event list is cleared first, so the Root_Device check below only sees events logged
        // by this launch.
        FirebaseAnalytics.events.clear();
        // These launch extras must be passed on unchanged to ScreenOffer, which the checks after
        // registration confirm.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("type", "2").putExtra("camp_id", "7").putExtra("camp_details", "{\"camp_id\":\"7\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        View root = splash.getWindow().getDecorView();
        // The recent earners list loads from the backend, so the wait ends once Top 3 Earners
        // appears in the screen text.
        AppHost.waitFor("recent earners", () -> AppHost.texts(root).contains("Top 3 Earners"));
        assertTrue(AppHost.texts(root).contains("Accept Terms of use & Privacy Policy"));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("Root_Device")));

        // The terms checkbox comes first because sign-in without it only shows a message, as the
        // second test shows.
        splash.findViewById(R.id.cbAccept).performClick();
        splash.findViewById(R.id.sign_in_button).performClick();
        AppHost.answerSignIn(splash);
        assertEquals("new.user", prefs.getString(AppPreferences.userName));
        assertEquals("new.user@example.com", prefs.getString(AppPreferences.userGEmailId));
        assertEquals(36, prefs.getString(AppPreferences.userGId).length());
        assertEquals("", prefs.getString(AppPreferences.userProfilePic));

        // Index 1 of the gender prompt stores F and index 3 of the age prompt stores 17. In the
        // returning-user test, index 0 of the age prompt stores less.
        choose("Select Gender", 1);
        assertEquals("F", prefs.getString(AppPreferences.genderKey));
        choose("Select Age", 3);
        assertEquals("17", prefs.getString(AppPreferences.ageKey));

        // Registration follows the answers. nextActivity waits for it and returns the ScreenOffer
        // intent, skipping the account picker that sign-in started.
        Intent offers = nextActivity(splash);
        assertEquals(ScreenOffer.class.getName(), offers.getComponent().getClassName());
        assertEquals("2", offers.getStringExtra("type"));
        assertEquals("7", offers.getStringExtra("camp_id"));
        assertEquals("{\"camp_id\":\"7\"}", offers.getStringExtra("camp_details"));
        assertTrue(splash.isFinishing());

        // The stub assigns the user id. The app must store that id, the stub's session for it, and
        // a referral link ending in referrer=FMR_ plus the id, and the share text must end with
        // that link.
        String id = server.userId("new.user@example.com");
        assertEquals(prefs.getString(AppPreferences.userGId), server.lastParams("user_registration_new.php").get("user_g_id"));
        assertEquals(id, prefs.getString(AppPreferences.userIdKey));
        assertEquals(server.session(id), prefs.getString(AppPreferences.sessionIdKey));
        assertTrue(prefs.getString(AppPreferences.referralLinkKey).endsWith("referrer=FMR_" + id));
        assertTrue(prefs.getString(AppPreferences.shareTextWithLinkKey).endsWith(prefs.getString(AppPreferences.referralLinkKey)));
        // Every value in the seed's numbers object must be stored in default shared preferences as
        // the same string. logic_min_recharge_amount is stored under minBalanceToRechargeKey,
        // display_admob under isDisplayAdmobKey, and every other key under its own name.
        JSONObject numbers = seedNumbers();
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        for (Iterator<String> keys = numbers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String as = key.equals("logic_min_recharge_amount") ? AppPreferences.minBalanceToRechargeKey
                    : key.equals("display_admob") ? AppPreferences.isDisplayAdmobKey : key;
            // String.valueOf lets a stored value of any type, or a missing entry as "null", be
            // compared with the seeded string. The seed key serves as the failure message.
            assertEquals(key, numbers.getString(key), String.valueOf(stored.get(as)));
        }
        // The provider list is stored as one comma-joined string, so a list with more than one
        // provider contains a comma.
        assertTrue(prefs.getProviderNameList().contains(","));
        // The advertising id is fetched separately, so the test waits until it is stored instead
        // of reading it at once.
        AppHost.waitFor("the advertising id", () -> prefs.getString(AppPreferences.googleAdvertId) != null);
    }

    /** Sign-in needs the Terms checkbox; back leaves only on a second press within 3 s while signed out. */
    @Test
    public void termsAndBackPressWhileSignedOut() {
        // Built without extras and with nothing stored, so the activity shows its signed-out
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Please accept Terms Of Use and Privacy policy", dialogMessage(splash));
        // Nothing was started for a result, so sign-in did not begin without the terms.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());

        // The first press only shows a toast. After 3 s of idle time the window has closed, so the
        // next press only re-opens it, and the press right after that, inside the window, finishes
        // the activity.
        splash.onBackPressed();
        assertEquals("Hit again to Back", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    /** A returning user (Google id stored) is asked only for what is not stored, then registered at once. */
    @Test
    public void returningUserSkipsStoredPrompts() throws Exception {
        // A stored name, email and Google id make the splash treat the user as signed in. With
        // gender also stored, only the age prompt remains.
        storeSignedIn("ravi.m@example.com");
        prefs.saveString(AppPreferences.genderKey, "M");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For a stored user the sign-in button is hidden, and two quick back presses do not finish
        // the splash, unlike on the signed-out screen.
        assertFalse(splash.findViewById(R.id.sign_in_button).isShown());
        splash.onBackPressed();
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        choose("Select Age", 0);
        assertEquals("less", prefs.getString(AppPreferences.ageKey));
        assertEquals(ScreenOffer.class.getName(), nextActivity(splash).getComponent().getClassName());
        String id = prefs.getString(AppPreferences.userIdKey);
        assertEquals(id, server.userId("ravi.m@example.com"));

        // The shown-dialog count is taken before the second launch, so a user with both answers
        // stored is seen to get no prompt at all. That user is still registered again: two
        // registration calls in total, with the same user id.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ScreenOffer.class.getName(), nextActivity(again).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(2, server.calls("user_registration_new.php"));
        assertEquals(id, prefs.getString(AppPreferences.userIdKey));
    }

    /** Registration failures: invalid user, maintenance, a setting that is no integer, force update, no connection: each its dialog, no ScreenOffer. */
    @Test
    public void registrationFailuresShowTheirDialogs() {
        storeSignedIn("meera.s@example.com");
        prefs.saveString(AppPreferences.genderKey, "F");
        prefs.saveString(AppPreferences.ageKey, "22");
        // setBlocked makes registration report an invalid user. Each failure cause is switched off
        // before the next, so only one is active at a time.
        server.setBlocked("meera.s@example.com", true);
        assertEquals(app.getString(R.string.txt_InvalidUserMessage), dialogMessage(failingSplash()));
        server.setBlocked("meera.s@example.com", false);

        server.setMaintenance(true);
        SplashActivity splash = failingSplash();
        assertEquals("We are under maintenance. Please try again later.", dialogMessage(splash));
        // Pressing OK on the maintenance dialog finishes the splash.
        dialogOf(splash).findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(splash.isFinishing());
        server.setMaintenance(false);

        // A slot_waiting_time of 2.5 is not an integer, and the app answers it with the
        // maintenance message too. The setting is then put back to 30 for the cases that follow.
        server.setSetting("slot_waiting_time", "2.5");
        assertEquals("We are under maintenance. Please try again later.", dialogMessage(failingSplash()));
        server.setSetting("slot_waiting_time", "30");

        // A minimum version code of 999 makes registration ask for an update. OK then opens the
        // store page for this package and finishes the splash.
        server.setMinVersionCode(999);
        splash = failingSplash();
        assertEquals("A new version is available. Please update the app to continue.", dialogMessage(splash));
        dialogOf(splash).findViewById(R.id.btnOkButtonClick).performClick();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.winsofttech.freemobilerecharge.ninegame", update.getDataString());
        assertTrue(splash.isFinishing());

        // With no active network, the no-connection dialog shows and the registration endpoint is
        // never called, as the unchanged count shows. Idling 2 s covers the late registration
        // start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int before = server.calls("user_registration_new.php");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("No connection found. Please connect & try again.", dialogMessage(splash));
        assertEquals(before, server.calls("user_registration_new.php"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Install referrer: nothing without the Play service; an organic one is kept as the referrer only; an FMR one also
     * under its own key, sent as referrer_id (the inviter is credited). The advertising id is fetched once.
     */
    @Test
    public void installReferrerAndAdvertisingId() throws Exception {
        // Without the Play package and its service no referrer is read: the sent flag stays false
        // and no referral id is stored.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(AppPreferences.isReferrerEventSend));
        assertNull(prefs.getString(AppPreferences.referralIdKey));

        // An organic referrer is stored only under referralIdKey. Only an FMR_ referrer is also
        // stored under orgReferralIdKey, as the next case shows.
        playReferrer("utm_source=google-play&utm_medium=organic");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.waitFor("referrer stored", () -> prefs.getBoolean(AppPreferences.isReferrerEventSend));
        assertEquals("utm_source=google-play&utm_medium=organic", prefs.getString(AppPreferences.referralIdKey));
        assertNull(prefs.getString(AppPreferences.orgReferralIdKey));

        // Clearing all preferences makes the next launch a first run again. The advertising id is
        // then stored in advance, so the final check shows it was kept and not overwritten.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        prefs.saveString(AppPreferences.googleAdvertId, "ad-kept");
        playReferrer("FMR_1001");
        AppHost.addGoogleAccount("neha.r@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor("referrer stored", () -> prefs.getBoolean(AppPreferences.isReferrerEventSend));
        assertEquals("FMR_1001", prefs.getString(AppPreferences.referralIdKey));
        assertEquals("FMR_1001", prefs.getString(AppPreferences.orgReferralIdKey));
        // The inviter's balance is read before registration, so the credit of 5 can be checked
        // exactly, within 0.001.
        double balance = server.balance("1001");

        splash.findViewById(R.id.cbAccept).performClick();
        splash.findViewById(R.id.sign_in_button).performClick();
        AppHost.answerSignIn(splash);
        choose("Select Gender", 0);
        choose("Select Age", 5);
        nextActivity(splash);
        assertEquals("FMR_1001", server.lastParams("user_registration_new.php").get("referrer_id"));
        assertEquals(balance + 5, server.balance("1001"), 0.001);
        assertEquals("ad-kept", prefs.getString(AppPreferences.googleAdvertId));
    }

    /**
     * Writes the four values the splash reads as a signed-in user. The name is the part of the
     * email before @, and the Google id is g- followed by the email.
     */
    private void storeSignedIn(String email) {
        prefs.saveString(AppPreferences.userName, email.substring(0, email.indexOf('@')));
        prefs.saveString(AppPreferences.userGEmailId, email);
        prefs.saveString(AppPreferences.userGId, "g-" + email);
        prefs.saveString(AppPreferences.userProfilePic, "");
    }

    /** Starts the splash for the stored user and waits until registration has answered and a dialog shows. */
    private SplashActivity failingSplash() {
        // The count taken first lets the wait require a new registration call before a dialog
        // counts, rather than one made by an earlier splash.
        int before = server.calls("user_registration_new.php");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 2 s gets past the late registration start before the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor("the failure dialog", () -> server.calls("user_registration_new.php") > before && dialogOf(splash) != null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        return splash;
    }

    /** Picks an entry of the single-choice prompt now showing, as the user would tap it. */
    private static void choose(String title, int which) {
        // Waits until the latest dialog is a showing AlertDialog. The title check makes sure the
        // right prompt is answered, since gender and age both use single-choice lists.
        AppHost.waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // performItemClick with a null view passes which as both the position and the id, as a tap
        // on that row would.
        dialog.getListView().performItemClick(null, which, which);
    }

    /** The message dialog that the activity shows now, or null. */
    private static Dialog dialogOf(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        // A dialog's context can wrap the activity, so base contexts are unwrapped until the
        // activity or a non-wrapper is reached. Only a showing MessageDialog owned by this
        // activity counts, so a dialog left from another splash gives null.
        while (owner instanceof ContextWrapper && owner != activity) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return dialog instanceof MessageDialog && dialog.isShowing() && owner == activity ? dialog : null;
    }

    private static String dialogMessage(Activity activity) {
        // Waits for the activity's message dialog, then reads its tvMsg text.
        AppHost.waitFor("a message dialog", () -> dialogOf(activity) != null);
        return ((TextView) dialogOf(activity).findViewById(R.id.tvMsg)).getText().toString();
    }

    /** Waits (registration may start 2 s late) for the activity the splash opens, past the sign-in screen. */
    private static Intent nextActivity(SplashActivity splash) {
        // Each poll idles the looper 500 ms so that late registration can run. If the next started
        // activity is the account picker, it is consumed and the one after it is peeked instead;
        // only a non-picker activity ends the wait.
        AppHost.waitFor("the next screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(splash).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(AccountPickerActivity.class.getName())) {
                next = shadowOf(splash).getNextStartedActivity() == null ? null : shadowOf(splash).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    private static JSONObject seedNumbers() throws Exception {
        // Reads the stub server's seed file relative to the working directory and returns its
        // numbers object, which holds the values registration is expected to store.
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/stubserver/seed.json")), "UTF-8"))
                .getJSONObject("numbers");
    }

    /** Puts the Play store's referrer service on the device, answering with the given referrer, as Play would. */
    private void playReferrer(String referrer) {
        // The package, service component and bind action registered here let the referrer client's
        // bind resolve to the stub below.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Any bind to that component gets this stub, whose c method answers every request with
        // install_referrer set to the given string.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }
}
