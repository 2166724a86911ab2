/*
 * Runs the navigation drawer, the About screen, the rating dialog and the play-game link of
 * ScreenOffer under Robolectric. Each test calls register, which configures the StubServer and
 * signs in through AppHost, then builds ScreenOffer from the intent it returns. Drawer taps go
 * through tap, which empties the started-activity queue, clicks and advances the looper past the
 * drawer's close delay, so the intent it returns belongs to that tap. target reduces such an
 * intent to a class name or URI for comparison. Some tests turn on activity checking and register
 * resolvers so that external intents can start.
 */
package free.mobile.vollet.com.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.arcinfoway.privacy.PrivacyUtils;
import com.app.arcinfoway.privacy.ScreenAboutUsCommon;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import free.mobile.vollet.com.AppHost;
import free.mobile.vollet.com.AppRun;
import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.Custom_Browser;
import free.mobile.vollet.com.Leaderboard;
import free.mobile.vollet.com.RechargeActivity;
import free.mobile.vollet.com.ScreenClickCampList;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenSocialIncent;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.config.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalMenuFragmentTest {
    /**
     * The app's package name, from which the expected privacy-policy and store URLs are built.
     */
    private static final String PKG = "com.winsofttech.freemobilerecharge.ninegame";

    /**
     * Signs in and registers (seeded user with a balance of 42) through the splash screen, the backend's settings
     * changed by the key/value pairs given; returns the intent it opens ScreenOffer with.
     */
    public static Intent register(Object... settings) {
        // Settings go straight to AppHost.backend as alternating keys and values; with none given,
        // nothing is changed.
        AppHost.backend(settings);
        return AppHost.signIn("asha.k@example.com");
    }

    /**
     * Builds a new AppPreferences over the Robolectric application on every call.
     */
    static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static View drawerItem(BaseActivity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so that its items are laid out at once, then looks
        // the id up inside the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        return drawer.findViewById(id);
    }

    /** Taps a drawer item; the screen opens once the drawer has begun closing (300 ms). Returns what was started. */
    private static Intent tap(BaseActivity activity, int id) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above empties the started-activity queue, so the intent returned below is the
        // one this click started, or null if it started none.
        drawerItem(activity, id).performClick();
        // Advances the clock 300 ms so the delayed start runs, then runs whatever that start
        // posted in turn.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // An explicit intent gives its class name and an implicit one its data URI, for example
        // the market link of the coupon item.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getData().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth-first with the root before its children, and the first match wins. When
        // text is non-null the match is cast to TextView, so type must then be a TextView subtype.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void drawerShowsUserAndWalletAndOpensEachScreen() throws Exception {
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, register()).setup().get();
        TextView wallet = (TextView) drawerItem(offer, R.id.tvWallet);
        // The wallet text is filled once the balance arrives, so it is polled; with the seeded
        // balance of 42 it reads "Rs 42".
        AppHost.waitFor("balance in the drawer", () -> wallet.getText().toString().equals("Rs 42"));
        assertEquals(prefs().getString(AppPreferences.userName), ((TextView) drawerItem(offer, R.id.tvEmailId)).getText().toString());
        assertFalse(prefs().getString(AppPreferences.userName).isEmpty());
        // Drains pending work so the screenshot shows the settled drawer.
        ShadowLooper.idleMainLooper();
        AppRun.screenshot(offer.getWindow().getDecorView(), "Drawer");
        // As the backend's settings say: explore gift and play now shown, Ayet off, rate with its amount.
        assertEquals(View.VISIBLE, drawerItem(offer, R.id.tvExploreGift).getVisibility());
        assertEquals(View.VISIBLE, drawerItem(offer, R.id.tvPlayNow).getVisibility());
        assertEquals(View.GONE, drawerItem(offer, R.id.tvAyetOffers).getVisibility());
        assertEquals("Rate us & Get Rs 3", ((TextView) drawerItem(offer, R.id.tvRateUs)).getText().toString());

        // The taps are independent because tap clears the queue each time. The coupon item leaves
        // the app for a store URI instead of opening an activity.
        assertEquals(RechargeActivity.class.getName(), target(tap(offer, R.id.tvRechargeNow)));
        assertEquals(ScreenSocialIncent.class.getName(), target(tap(offer, R.id.tvInviteFriends)));
        assertEquals(Leaderboard.class.getName(), target(tap(offer, R.id.tvLeaderBoard)));
        assertEquals(ScreenClickCampList.class.getName(), target(tap(offer, R.id.tvClickOffers)));
        assertEquals(ScreenAboutUsCommon.class.getName(), target(tap(offer, R.id.tvAboutUs)));
        assertEquals("market://details?id=com.winsofttech.cashbackcoupons", target(tap(offer, R.id.tvCouponOffers)));
    }

    @Test
    public void aboutScreenShowsVersionFeedbackAndPrivacyLink() throws Exception {
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, register()).setup().get();
        // The About screen is built from the exact intent the drawer tap started, so any extras it
        // carries reach it.
        ScreenAboutUsCommon about = Robolectric.buildActivity(ScreenAboutUsCommon.class, tap(offer, R.id.tvAboutUs)).setup().get();
        AppRun.screenshot(about.getWindow().getDecorView(), "AboutUs");
        assertEquals("Version 9.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        View feedback = about.findViewById(R.id.txt_feedback);
        assertTrue(feedback.isShown());
        // A mail app that takes plain text is on the device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        feedback.performClick();
        // Checking is turned off again so that the privacy link below, which has no resolver, is
        // not held to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject carries the same version number that the screen shows as "Version 9.0".
        assertEquals("Feedback Version - 9.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        about.findViewById(R.id.txt_privacy).performClick();
        assertEquals("https://policies.example/privacypolicy/" + PKG + "PrivacyPolicy.html",
                shadowOf(about).getNextStartedActivity().getData().toString());

        PrivacyUtils.openAboutUsScreen(offer, null); // the data is optional
        assertEquals(ScreenAboutUsCommon.class.getName(), target(shadowOf(offer).getNextStartedActivity()));

        // Extras from a caller: icon, toolbar colour, feedback hidden.
        Bundle extras = new Bundle();
        extras.putInt(PrivacyUtils.Key_ABOUT_US_ICON, R.drawable.icon_fmr);
        extras.putBoolean(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK, false);
        extras.putInt(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR, Color.RED);
        PrivacyUtils.openAboutUsScreen(offer, extras);
        // The intent just started carries the Bundle's three extras into the new About screen.
        ScreenAboutUsCommon custom = Robolectric.buildActivity(ScreenAboutUsCommon.class, shadowOf(offer).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, custom.findViewById(R.id.txt_feedback).getVisibility());
        // The toolbar background must be a ColorDrawable here, and its colour is compared with
        // Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) custom.findViewById(R.id.main_toolbar).getBackground()).getColor());
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.icon_fmr, shadowOf(((android.widget.ImageView) custom.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());

        // PrivacyPolicyView on the sign-in screen opens the same page.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The policy view has no id to look it up by, so it is found by type anywhere in the
        // sign-in screen's view tree.
        View policy = find(splash.getWindow().getDecorView(), com.app.arcinfoway.privacy.CustomView.PrivacyPolicyView.class, null);
        policy.findViewById(R.id.txt_privacy).performClick();
        assertEquals("https://policies.example/privacypolicy/" + PKG + "PrivacyPolicy.html",
                shadowOf(splash).getNextStartedActivity().getData().toString());
    }

    @Test
    public void ratingDialogSendsHighRatingsToTheStoreAndTakesFeedback() {
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, register()).setup().get();
        tap(offer, R.id.tvRateUs);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RatingBar stars = find(dialog.getWindow().getDecorView(), RatingBar.class, null);
        // Calling the listener directly with fromUser true reproduces a user's choice of five
        // stars without touch input.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true); // the user picks five stars
        ShadowLooper.idleMainLooper();
        // A high rating is expected to end in this toast and a closed dialog, with no feedback
        // form.
        assertEquals("Scroll down to 'Rate Us'", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        tap(offer, R.id.tvRateUs);
        RatingDialog second = (RatingDialog) ShadowDialog.getLatestDialog();
        View root = second.getWindow().getDecorView();
        // A second tap builds a new dialog; after a two-star rating the test finds the EditText by
        // type and the button by its "Submit" text.
        RatingBar low = find(root, RatingBar.class, null);
        low.getOnRatingBarChangeListener().onRatingChanged(low, 2, true);
        find(root, EditText.class, null).setText("Make recharges faster");
        find(root, Button.class, "Submit").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Thanks for Feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isShowing());

        // Rate-us link: the store app when one is there, else the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the https store page gets a resolver while checking is on, and the test expects
        // onRateUsCall to start exactly that web URI.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PKG));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        BaseActivity.onRateUsCall(offer);
        assertEquals(web.getData(), shadowOf(offer).getNextStartedActivity().getData());
    }

    @Test
    public void gameLinkOpensCustomTabElseInAppWebView() {
        Intent start = register();
        // A browser that offers the custom tabs service.
        CustomTabsService browser = new CustomTabsService() {
            // The stubs accept warmup, sessions, URL hints and visual updates and refuse message
            // channels and relationship checks; the test uses only the binder that onBind returns.
            protected boolean warmup(long flags) { return true; }
            protected boolean newSession(CustomTabsSessionToken token) { return true; }
            protected boolean mayLaunchUrl(CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) { return true; }
            protected Bundle extraCommand(String name, Bundle args) { return null; }
            protected boolean updateVisuals(CustomTabsSessionToken token, Bundle bundle) { return true; }
            protected boolean requestPostMessageChannel(CustomTabsSessionToken token, Uri origin) { return false; }
            protected int postMessage(CustomTabsSessionToken token, String message, Bundle extras) { return 0; }
            protected boolean validateRelationship(CustomTabsSessionToken token, int relation, Uri origin, Bundle extras) { return false; }
        };
        // Binding to that component now succeeds and hands back this service's binder. It is set
        // up before the activity is built, so it is in place whenever the screen binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.chrome", "CustomTabs"), browser.onBind(new Intent()));
        ActivityController<ScreenOffer> controller = Robolectric.buildActivity(ScreenOffer.class, start).setup();
        ScreenOffer offer = controller.get();
        while (shadowOf(offer).getNextStartedActivity() != null) ;
        // The loop above drains earlier starts, so the intent read after this click is the game
        // link.
        offer.findViewById(R.id.btnPlayEarn).performClick();
        ShadowLooper.idleMainLooper();
        Intent tab = shadowOf(offer).getNextStartedActivity();
        // A custom tab shows up as an intent aimed at the browser package, with the game URL as
        // data and a session extra.
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://games.example/play", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // No browser service binds: the game opens in the app's own web view.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // recreate builds a new activity instance, which now starts under the rule that the
        // custom-tabs action cannot bind.
        controller.recreate();
        ScreenOffer again = controller.get();
        while (shadowOf(again).getNextStartedActivity() != null) ;
        again.findViewById(R.id.btnPlayEarn).performClick();
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(again).getNextStartedActivity();
        // The fallback is an explicit intent to Custom_Browser that carries the URL in its
        // redirectUrl extra.
        assertEquals(Custom_Browser.class.getName(), web.getComponent().getClassName());
        assertEquals("https://games.example/play", web.getStringExtra("redirectUrl"));
    }
}
