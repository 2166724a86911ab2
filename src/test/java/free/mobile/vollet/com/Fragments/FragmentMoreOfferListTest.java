/*
 * Drives the More tab of ScreenOffer under Robolectric against the StubServer from AppHost. It
 * checks that watching a rewarded video raises that network's counter in AppPreferences, and that
 * following the social page or reviewing the app pays into the server balance after the screen is
 * paused and resumed. It also checks that each network's daily video limit is kept on its own. The
 * @Before method stores the user id and the reward settings before any activity is built. Every
 * test reaches the tab through moreTab, reads dialogs through latestDialogView and polls with
 * AppHost.waitFor while advancing the main looper by hand.
 */
package free.mobile.vollet.com.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.winsofttech.freemobilerecharge.ninegame.R;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ads.RewardedAds;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMoreOfferListTest {
    private StubServer server;
    private String userId;
    private AppPreferences prefs;

    /** A registered user with the server settings that registration stores for the More tab. */
    @Before
    public void registeredUser() {
        // Each test gets a fresh backend, and the user id is looked up on it so the server balance
        // can be read back later.
        server = AppHost.backend();
        userId = server.userId("asha.k@example.com");
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveString(AppPreferences.userIdKey, userId);
        // Stores "1" under all three rewarded-ad keys; the watch-video tests click one item per
        // key.
        for (String key : new String[]{AppPreferences.rewardedUnityAds, AppPreferences.rewardedMobvistaAds, AppPreferences.rewardedApplovinAds})
            prefs.saveString(key, "1");
        prefs.saveInt(AppPreferences.totalDisplayVideoPerDay, 3);
        prefs.saveString(AppPreferences.amountForSocial, "2");
        prefs.saveString(AppPreferences.fbLink, "https://www.facebook.com/freemobilerecharge");
    }

    @Test
    public void watchVideoAndFollowEarn() throws Exception {
        ActivityController<ScreenOffer> screen = Robolectric.buildActivity(ScreenOffer.class).setup();
        View more = moreTab(screen.get());
        AppRun.screenshot(screen.get().getWindow().getDecorView(), "FragmentMoreOfferList");

        more.findViewById(R.id.llWatchVid1).performClick();
        // Waits for the TYPE_UNITY counter to reach 1, then advances the clock a second so that
        // delayed posts, such as the reward dialog, run before the dialog text is read.
        AppHost.waitFor("Unity video counted", () -> prefs.getRewardedVidCount(RewardedAds.TYPE_UNITY) == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppHost.texts(latestDialogView()).contains("You will get rewards in 5-10 minutes."));
        assertNoLoadingDialog();

        shadowOf(screen.get().getPackageManager()).installPackage(packageInfo("com.facebook.katana"));
        more.findViewById(R.id.llFacebook).performClick();
        assertEquals("fb://page/freemobilerecharge", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        // Pausing and resuming mimics the user returning from the opened page; only after that
        // does the test wait for the earned dialog.
        screen.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.waitFor("earned dialog", () -> AppHost.texts(latestDialogView()).contains("Congrates, You have earn"));
        // 44 is the seeded balance of 42 plus the amountForSocial of 2 stored in registeredUser;
        // the stored balance string must agree with it.
        assertEquals(44, server.balance(userId), 0.001);
        assertEquals("44", prefs.getCurrentBalance());
    }

    /** Each network counts against the daily limit on its own; one over it gets the dialog and loads nothing. */
    @Test
    public void dailyLimitPerNetwork() {
        // With the limit lowered to 1, the loop still expects two TYPE_APPLOVIN videos to be
        // counted, and the third click to be refused with the count left at 2.
        prefs.saveInt(AppPreferences.totalDisplayVideoPerDay, 1);
        ScreenOffer screen = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        View more = moreTab(screen);
        for (int watched = 1; watched <= 2; watched++) {
            more.findViewById(R.id.llWatchVid3).performClick();
            // Copied into a local because the lambda below needs an effectively final value.
            int count = watched;
            AppHost.waitFor("AppLovin video " + watched, () -> prefs.getRewardedVidCount(RewardedAds.TYPE_APPLOVIN) == count);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        more.findViewById(R.id.llWatchVid3).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppHost.texts(latestDialogView()).contains("Video is not available for the day. Please try tomorrow."));
        assertEquals(2, prefs.getRewardedVidCount(RewardedAds.TYPE_APPLOVIN));
        assertNoLoadingDialog();

        // Another network's item still plays after this one is refused, which shows that the limit
        // is counted per network.
        more.findViewById(R.id.llWatchVid2).performClick();
        AppHost.waitFor("Mintegral video still plays", () -> prefs.getRewardedVidCount(RewardedAds.TYPE_MINTEGRAL) == 1);
    }

    /** The review reward is paid once: after the store visit the item goes and stays gone. */
    @Test
    public void reviewPaidOnce() {
        prefs.saveString(AppPreferences.reviewAmount, "3");
        ActivityController<ScreenOffer> screen = Robolectric.buildActivity(ScreenOffer.class).setup();
        View review = moreTab(screen.get()).findViewById(R.id.llRateUs);
        review.performClick();
        assertTrue(shadowOf(screen.get()).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        screen.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.waitFor("review reward", () -> !review.isShown());
        // 45 is the seeded 42 plus the reviewAmount of 3 set at the start of this test.
        assertEquals(45, server.balance(userId), 0.001);

        // A brand-new ScreenOffer checks that the item stays hidden beyond the screen it was
        // hidden on.
        ScreenOffer later = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        assertFalse(moreTab(later).findViewById(R.id.llRateUs).isShown());
    }

    /**
     * Selects the More item, drains the looper so the fragment transaction commits, then finds the
     * fragment by its tag; fails if its view is not shown.
     */
    private static View moreTab(ScreenOffer screen) {
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_more);
        ShadowLooper.idleMainLooper();
        View more = screen.getSupportFragmentManager().findFragmentByTag("FragmentMoreOfferList").getView();
        assertTrue(more.isShown());
        return more;
    }

    private static View latestDialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns a new empty View when no dialog is up, so AppHost.texts finds nothing instead of
        // failing on null and waitFor can keep polling.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    private static void assertNoLoadingDialog() {
        // Checks every dialog shown so far: any ProgressDialog among them must have been
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
