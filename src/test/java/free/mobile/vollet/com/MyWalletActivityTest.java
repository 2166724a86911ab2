package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import free.mobile.vollet.com.config.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWalletActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.backend();
        BaseActivity.AMOUNT_LABLE = null;
    }

    /** Registers the signed-in Google user through the splash screen, as a returning start does; returns the user id. */
    static String register(String email) {
        AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
        pref.saveString(AppPreferences.userName, "Test User");
        pref.saveString(AppPreferences.userGEmailId, email);
        pref.saveString(AppPreferences.userGId, "g-" + email);
        pref.saveString(AppPreferences.genderKey, "F");
        pref.saveString(AppPreferences.ageKey, "20");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor("registration", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return pref.getString(AppPreferences.userIdKey);
    }

    /** The offer screen that registration leads to, once it has stored the balance. */
    static ScreenOffer offers() {
        AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        AppHost.waitFor("balance", () -> pref.getString(AppPreferences.currentBalanceKey) != null);
        return offer;
    }

    /** Opens the screen that a tap on the view starts (drawer items wait for the drawer to close). */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        while (shadowOf(from).getNextStartedActivity() != null) ;
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Job 8: a user's earnings (with their icons) and recharges show in the wallet, its tabs and its recharge button. */
    @Test
    public void walletShowsBalanceEarningsAndSpends() throws Exception {
        register("asha.k@example.com");
        ScreenOffer offer = offers();
        ActivityController<MyWalletActivity> controller = open(offer, R.id.ivWallet, MyWalletActivity.class);
        MyWalletActivity wallet = controller.get();
        View root = wallet.getWindow().getDecorView();
        AppHost.waitFor("both lists", () -> AppHost.texts(root).contains("Daily Check-In") && AppHost.texts(root).contains("Recharge 9810000001"));
        assertEquals("Rs 42", ((TextView) wallet.findViewById(R.id.tvCurrentAmount)).getText().toString());
        assertTrue(AppHost.texts(root).contains("Daily Check-In\nDay 1"));
        assertTrue(wallet.findViewById(R.id.imgIcon).isShown());
        ((TabLayout) wallet.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) wallet.findViewById(R.id.viewpager)).getCurrentItem());
        AppRun.screenshot(root, "MyWalletActivity-spends");

        wallet.findViewById(R.id.btnRecharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());
    }

    /** A new user's wallet shows "no data" on both tabs; a user the server refuses sees it too, not a crash. */
    @Test
    public void emptyOrRefusedListsShowNoData() {
        String id = register("empty@example.com");
        ScreenOffer offer = offers();
        for (boolean blocked : new boolean[]{false, true}) {
            server.setBlocked(id, blocked);
            MyWalletActivity wallet = open(offer, R.id.ivWallet, MyWalletActivity.class).get();
            View root = wallet.getWindow().getDecorView();
            AppHost.waitFor("no data on both tabs", () -> AppHost.texts(root).split("No data available").length == 3);
        }
    }

    /** The amount rules: label and conversion by the stored settings, label rebuilt after a screen is destroyed. */
    @Test
    public void amountsFollowConversionSettings() {
        register("coins@example.com");
        ScreenOffer offer = offers();
        AppPreferences pref = new AppPreferences(offer);
        pref.setCurrentBalance("2.345");
        pref.setNeedToConvertAmount(true);
        pref.setPayoutRatio(100);
        // The label was built before the change and stays until a screen is destroyed.
        ActivityController<MyWalletActivity> first = open(offer, R.id.ivWallet, MyWalletActivity.class);
        assertEquals("Rs 234.5", ((TextView) first.get().findViewById(R.id.tvCurrentAmount)).getText().toString());
        first.pause().stop().destroy();
        ActivityController<MyWalletActivity> second = open(offer, R.id.ivWallet, MyWalletActivity.class);
        MyWalletActivity wallet = second.get();
        assertEquals("Coins 234.5", ((TextView) wallet.findViewById(R.id.tvCurrentAmount)).getText().toString());
        assertEquals("0", BaseActivity.getConvertedAmount(wallet, ""));
        pref.setNeedToConvertAmount(false);
        assertEquals(null, BaseActivity.getConvertedAmount(wallet, null));
        second.pause().stop().destroy();
    }
}
