/*
 * Hands push messages and new tokens straight to the app's messaging service and checks the
 * notifications it posts, the preferences it changes and its calls to the stub backend. Before
 * each test a user is signed in through AppHost, the service is created, and the notification
 * manager's shadow is kept as the tray. send turns alternating keys and values into a
 * RemoteMessage data map, text reads a notification's body, and tap recovers the intent behind its
 * content PendingIntent. The first test follows a campaign notification's tap through
 * SplashActivity to ScreenOffer. The second goes through the message types in order and then
 * through token submission.
 */
package free.mobile.vollet.com.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import free.mobile.vollet.com.AppHost;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.config.AppPreferences;
import stubserver.StubServer;

/** Push messages and tokens handed to the app's messaging service as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AppPreferences prefs;
    private String userId;
    private ShadowNotificationManager tray;
    private MyFirebaseMessagingService service;

    /** A user signed in through the splash screen (gender and age answered), on WiFi. */
    @Before
    public void signedInUser() {
        server = AppHost.backend();
        prefs = new AppPreferences(app);
        // Started activities are recorded app-wide: signIn takes the sign-in's ScreenOffer start, which is not the tap's.
        AppHost.signIn("john.d@example.com");
        // The user id stored at sign-in is kept so the stub's saved device token can be looked up
        // later.
        userId = prefs.getString(AppPreferences.userIdKey);
        tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service is created once per test and called directly, so each message is handled on
        // the test thread without any real push delivery.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value: send("type", "4", "message", "Rate us") builds {type=4,
     * message=Rate us}.
     */
    private void send(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage("push", data, null));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent tap(Notification n) {
        // The saved intent is the one the PendingIntent was built from, so its component and
        // extras can be checked without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Job 15: a campaign message posts its notification; its tap opens SplashActivity, which hands the offer on to ScreenOffer. */
    @Test
    public void campaignMessageNotifiesAndTapOpensTheOffer() {
        String details = "{\"camp_id\":\"102\",\"camp_pay_cost\":\"4\",\"camp_img_link\":\"x\"}";
        // A type 3 message with text posts under id 1112. Its tap goes to SplashActivity with
        // isFromNotification set, not straight to the offer.
        send("type", "3", "camp_id", "102", "camp_details", details, "message", "New offer for you");

        Notification n = tray.getNotification(1112);
        assertEquals("New offer for you", text(n));
        assertEquals(app.getString(R.string.app_name_display), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent tap = tap(n);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isFromNotification", false));

        // Because the user is already signed in, the splash is started from the tap intent and the
        // looper is polled in 500 ms steps until the splash starts its next activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        AppHost.waitFor("the offer screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScreenOffer.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("type"));
        assertEquals("102", next.getStringExtra("camp_id"));
        assertEquals(details, next.getStringExtra("camp_details"));
    }

    /**
     * No text: nothing shown. Type 4 sets the rating flag. Types 6 and 12 fetch get_next_camp.php; type 6 remembers the
     * offer it named and the next fetch starts after it. An admin message links its URL. A new token is sent once, and again after the next new token;
     * one whose post finds the backend out is sent by the next call. No message carries an earlier message's offer.
     */
    @Test
    public void messageTypesAndTokens() {
        // A message without a message field posts nothing, so the tray stays empty even though
        // type and camp_id are set.
        send("type", "3", "camp_id", "101");
        assertTrue(tray.getAllNotifications().isEmpty());

        assertFalse(prefs.getBoolean(AppPreferences.needToShowRatingDialog));
        // Type 4 posts under 1114 and sets needToShowRatingDialog. Its tap carries no camp_id,
        // although the previous message named one.
        send("type", "4", "message", "Rate us");
        assertEquals("Rate us", text(tray.getNotification(1114)));
        assertNull(tap(tray.getNotification(1114)).getStringExtra("camp_id"));
        assertTrue(prefs.getBoolean(AppPreferences.needToShowRatingDialog));

        // Type 6 fetches the next offer. The first fetch sends no last_notify_offer_id, and the
        // returned offer 101 is stored and put on the tap intent.
        send("type", "6", "message", "x");
        AppHost.waitFor("the offer notification", () -> tray.getNotification(1116) != null);
        assertNull(server.lastParams("get_next_camp.php").get("last_notify_offer_id"));
        assertTrue(text(tray.getNotification(1116)).startsWith("Download Quick Notes Get "));
        assertEquals("101", prefs.getLastNotifyDetailCampId());
        assertEquals("101", tap(tray.getNotification(1116)).getStringExtra("camp_id"));

        // Type 12 fetches again, now sending the stored 101 as last_notify_offer_id. The body
        // starts with a header followed by a blank line.
        send("type", "12", "message", "x");
        AppHost.waitFor("the offers notification", () -> tray.getNotification(1120) != null);
        assertEquals("101", server.lastParams("get_next_camp.php").get("last_notify_offer_id"));
        String offers = text(tray.getNotification(1120));
        assertTrue(offers, offers.startsWith("Download new offers\n\nInstall Word Puzzle and get "));
        assertEquals(2, server.calls("get_next_camp.php"));

        // The admin notification is found by its text. Its body gets the url on a new line, and
        // its tap opens that url.
        send("type", "1", "is_for_admin", "true", "url", "https://example.com/news", "message", "Read this");
        Notification link = tray.getAllNotifications().stream().filter(n -> text(n).startsWith("Read")).findFirst().get();
        assertEquals("Read this\nhttps://example.com/news", text(link));
        assertEquals("https://example.com/news", tap(link).getDataString());

        // Counting from here, token-1 and token-2 are each sent once, and the two
        // submitDeviceToken calls after them send nothing more. The count therefore grows by
        // exactly 2.
        int sent = server.calls("update_device_token_new.php");
        service.onNewToken("token-1");
        AppHost.waitFor("the token", () -> "token-1".equals(server.deviceToken(userId)));
        MyFirebaseMessagingService.submitDeviceToken(app);
        service.onNewToken("token-2");
        AppHost.waitFor("the new token", () -> "token-2".equals(server.deviceToken(userId)));
        MyFirebaseMessagingService.submitDeviceToken(app);
        // Idling one second lets any post from the last submitDeviceToken run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(sent + 2, server.calls("update_device_token_new.php"));
        assertEquals(userId, server.lastParams("update_device_token_new.php").get("user_id"));

        // With the backend down, the token-3 post fails and isTokenSubmitted becomes false. Once
        // the backend is back, submitDeviceToken alone delivers token-3.
        server.setDown(true);
        service.onNewToken("token-3");
        AppHost.waitFor("the failed post", () -> !prefs.getBoolean(AppPreferences.isTokenSubmitted));
        server.setDown(false);
        MyFirebaseMessagingService.submitDeviceToken(app);
        AppHost.waitFor("the token after the outage", () -> "token-3".equals(server.deviceToken(userId)));
    }
}
