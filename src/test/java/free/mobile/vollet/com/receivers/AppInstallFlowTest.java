/*
 * Drives ScreenOffer through an offer app's install and uninstall under Robolectric, checking each
 * step against StubServer, the saved preferences, started services and posted notifications. The
 * install broadcast must drop only that app's saved record and start AppWatcherService with its
 * package and campaign. Running that service and stepping the main looper through the saved
 * instant-payment interval must pay the user 2 with the instant flag. After the package is
 * deleted, a second watcher start stops itself, and the removal broadcast must reach the server
 * and post notification 123456, which opens SplashActivity.
 */
package free.mobile.vollet.com.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ayetstudios.publishersdk.AyetSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import free.mobile.vollet.com.AppHost;
import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.Services.AppWatcherService;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.config.AppPreferences;
import stubserver.StubServer;

/** An offer's app installed and uninstalled while ScreenOffer is open, as the system broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallFlowTest {
    /**
     * The same package name is used for the saved offer record, the installed PackageInfo and both
     * broadcast URIs, so they must stay equal for the receiver to match them.
     */
    private static final String PKG = "com.example.quicknotes";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The Ayet stand-in stays initialized for the whole test JVM (see ScreenOfferTest). */
    @After
    public void resetAyet() throws Exception {
        // AyetSdk keeps its flag in a static field, so it is reset by reflection to let the next
        // test start uninitialized; renaming the field makes getDeclaredField throw here.
        Field initialized = AyetSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    /**
     * Job 16: install -> record dropped, AppWatcherService pays the instant amount; uninstall -> server told, notification.
     * A watcher started for an app that is gone by then stops.
     */
    @Test
    public void installPaysInstantAmountAndUninstallNotifies() {
        StubServer server = AppHost.backend();
        AppPreferences prefs = new AppPreferences(app);
        Intent start = AppHost.signIn("john.d@example.com");
        // Paused before the activity is built, so frames run only as the looper clock is stepped
        // below.
        ShadowChoreographer.setPaused(true);
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, start).setup().get();
        String userId = prefs.getString(AppPreferences.userIdKey);
        // Read before the install so the payout check can compare against it.
        double balance = server.balance(userId);

        // As ScreenOfferDetails records an offer before sending the user to install it (package, name, camp id, duration, own flag).
        BaseActivity.addUpdateAppList(offer, "other.app", "Other", "103", "0", "0");
        BaseActivity.addUpdateAppList(offer, PKG, "Quick Notes", "101", "0", "0");
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Installed before the broadcast so the package is present when the receiver and the
        // watcher look it up.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Clears services started during setup, so getNextStartedService returns the one started
        // by this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // The window's frames come only as the clock moves (the Ayet banner pulses without end), so step it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only the other.app record is left, which shows the install removed the matching entry
        // and nothing else.
        assertEquals("other.app;Other;103;0;0", prefs.getAppDetails());
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(AppWatcherService.class.getName(), watch.getComponent().getClassName());
        assertEquals(PKG, watch.getStringExtra("pkg_name"));
        assertEquals("101", watch.getStringExtra("camp_id"));
        // Campaign id 101 is passed both as the camp id and as the tracking parameter.
        assertEquals("101", watch.getStringExtra("camp_tracking_param"));

        // Flags 0, start id 1.
        Robolectric.buildService(AppWatcherService.class, watch).create().startCommand(0, 1);
        int interval = Integer.parseInt(prefs.getString(AppPreferences.instantPaymentInterval));
        // The interval is in milliseconds: with 5000, stepping 4900 ms must not pay yet, and the
        // next 100 ms reaches 5000 exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval - 100));
        assertEquals(0, server.calls("send_amount_to_user.php"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polls until the balance rises instead of asserting right after the step.
        AppHost.waitFor("the instant payout", () -> server.balance(userId) > balance);
        assertEquals(balance + 2, server.balance(userId), 0.001);
        assertEquals("1", server.lastParams("send_amount_to_user.php").get("is_instant_amount"));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        // Started again with the same intent and start id 2; the package is gone now, so the
        // service must stop itself.
        AppWatcherService late = Robolectric.buildService(AppWatcherService.class, watch).create().startCommand(0, 2).get();
        assertTrue(shadowOf(late).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor("the uninstall notification", () -> {
            // Each poll advances the main looper 20 ms so the receiver's posted work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shadowOf(nm).getNotification(123456) != null;
        });
        assertEquals(PKG, server.lastParams("remove_mobvista_pkg.php").get("pkg_name"));
        Notification n = shadowOf(nm).getNotification(123456);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("You just uninstalled "));
        // The content intent and the first action both lead to SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
    }
}
