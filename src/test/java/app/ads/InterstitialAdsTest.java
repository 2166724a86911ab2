/*
 * Robolectric tests of whether an ad comes before the wallet screen opens from the offer screen:
 * pacing by click count and minutes, the rewarded format chosen by a setting, and no ad when the
 * app was not installed from the Play store or the settings turn ads off. Before each test,
 * freshProcess resets the InterstitialAds singleton and the ad network's static state. offerScreen
 * builds a registered user's ScreenOffer with ads enabled, and openWallet taps the wallet icon,
 * checks that navigation waits for any ad, and reports whether one appeared.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import free.mobile.vollet.com.Fragments.GlobalMenuFragmentTest;
import free.mobile.vollet.com.MyWalletActivity;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.config.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    /** A fresh process: no ad singleton, pacing at zero, nothing loaded by the ad network. */
    @Before
    public void freshProcess() throws Exception {
        InterstitialAds.reset();
        InterstitialAds.adShowing = false;
        // Reflection clears the static loaded flag and listener of both ad formats, so no test
        // sees an ad loaded by an earlier one in the same process.
        for (String network : new String[]{"com.adincube.sdk.AdinCube$Interstitial", "com.adincube.sdk.AdinCube$Rewarded"}) {
            for (String field : new String[]{"loaded", "listener"}) {
                java.lang.reflect.Field f = Class.forName(network).getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, field.equals("loaded") ? (Object) false : null);
            }
        }
    }

    /** A registered user on the offer screen; ads on in the settings, installed from the Play store unless said otherwise. */
    private static ScreenOffer offerScreen(boolean fromPlayStore, boolean rewarded) {
        // An installer of com.android.vending marks the app as installed from the Play store,
        // which the ad code checks before showing anything.
        if (fromPlayStore)
            RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        Intent start = GlobalMenuFragmentTest.register("need_to_show_ogury_ads", "1", "need_to_show_full_ads", "true",
                "use_ogury_rewarded_ads", rewarded ? 1 : 0);
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(offer).getNextStartedActivity() != null) ;
        return offer;
    }

    /** Taps the wallet icon; returns whether an ad came first (progress dialog, navigation held back until the ad closes). */
    private static boolean openWallet(ScreenOffer offer) {
        Dialog before = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.ivWallet).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // An ad shows as a new, visible progress dialog; if the latest dialog is the one from
        // before the tap, no ad came.
        boolean ad = latest != before && latest instanceof ProgressDialog && latest.isShowing();
        if (ad)
            assertNull(shadowOf(offer).peekNextStartedActivity());
        // Idling 1200 ms lets the ad's dialog close and the held-back navigation go ahead before
        // the checks below.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        if (ad)
            assertFalse(latest.isShowing());
        assertEquals(1, shadowOf(offer).peekNextStartedActivityForResult().requestCode); // the caller's code, so its result comes back
        assertEquals(MyWalletActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        return ad;
    }

    @Test
    public void pacingByClickCountAndMinutesSinceTheLastAd() {
        ScreenOffer offer = offerScreen(true, false);
        assertTrue(openWallet(offer));          // first ad: none shown yet
        // Trace: the first tap shows an ad; taps two to four raise clickCount to 1, 2 and 3; the
        // fifth reaches the count of 3, shows an ad and resets it to 0.
        for (int i = 1; i <= 3; i++) {          // ads_click_count 3: the next three go straight through
            assertFalse(openWallet(offer));
            assertEquals(i, InterstitialAds.clickCount);
        }
        assertTrue(openWallet(offer));          // count reached
        assertEquals(0, InterstitialAds.clickCount);
        // Straight through, since the count is only 1 and less than two minutes have passed.
        assertFalse(openWallet(offer));
        // Moving the last ad three minutes back passes the two-minute setting, so the next tap
        // shows an ad though the click count has not been reached.
        InterstitialAds.lastShownTime -= 3 * 60 * 1000; // ads_click_duration_in_min 2 has passed
        assertTrue(openWallet(offer));
    }

    @Test
    public void rewardedFormatBySetting() {
        ScreenOffer offer = offerScreen(true, true);
        assertTrue(com.adincube.sdk.AdinCube.Rewarded.isReady(offer)); // the app loaded the rewarded format, not the interstitial
        assertFalse(com.adincube.sdk.AdinCube.Interstitial.isReady(offer));
        assertTrue(openWallet(offer));
    }

    @Test
    public void noAdWhenNotFromThePlayStoreOrTheSettingsSayNone() {
        ScreenOffer offer = offerScreen(false, false);
        assertFalse(InterstitialAds.getInstance(offer).isAdReady());
        assertFalse(openWallet(offer));
        // lastShownTime still 0 means no ad was shown at any point.
        assertEquals(0, InterstitialAds.lastShownTime);

        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(offer.getPackageName(), "com.android.vending");
        AppPreferences prefs = new AppPreferences(offer);
        prefs.saveString(AppPreferences.needToShowOguryAds, "0");
        // Resetting the singleton makes it read the changed settings again on the next tap.
        InterstitialAds.reset();
        assertFalse(openWallet(offer));
        prefs.saveString(AppPreferences.needToShowOguryAds, "1");
        prefs.setNeedToShowFullAds(false);
        InterstitialAds.reset();
        assertFalse(openWallet(offer));
        assertEquals(0, InterstitialAds.lastShownTime);
    }
}
