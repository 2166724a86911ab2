package free.mobile.vollet.com;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.config.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests and the run share: the stand-in backend, waiting as a device would, the system's answers. */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the stand-in backend at the base-URL setting (txt_BASE_URL) with its seed state, the settings that
     * registration hands out changed by the key/value pairs given. Ayet is off unless given: its app-of-the-day
     * tile pulses without end, which Robolectric's looper can't idle past unless the test pauses the
     * choreographer and moves the clock (ScreenOfferTest turns Ayet on and does so).
     */
    public static StubServer backend(Object... settings) {
        StubServer server = StubServer.start(8089);
        server.reset();
        server.setSetting("is_ayet_offer_active", false);
        for (int i = 0; i < settings.length; i += 2) {
            server.setSetting((String) settings[i], settings[i + 1]);
        }
        return server;
    }

    /** Runs the main looper, as a device would, until the condition holds (background tasks run on real threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Puts a Google account on the device, as the user would have. */
    public static void addGoogleAccount(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    /** Answers the sign-in request that the activity started: the account picker runs and its result comes back. */
    public static void answerSignIn(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(AccountPickerActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user in through the splash screen (gender and age answered, on WiFi) and returns the ScreenOffer start it makes. */
    public static Intent signIn(String email) {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.saveString(AppPreferences.genderKey, "M");
        prefs.saveString(AppPreferences.ageKey, "20");
        addGoogleAccount(email);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.cbAccept)).setChecked(true);
        splash.findViewById(R.id.sign_in_button).performClick();
        answerSignIn(splash);
        shadowOf(splash).clearNextStartedActivities();
        waitFor("registration", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Every visible text on a screen, one per line, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
