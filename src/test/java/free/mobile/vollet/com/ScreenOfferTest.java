/*
 * Robolectric tests of ScreenOffer, covering balances, rows, launch extras from notifications,
 * promo dialogs, offerwall and video entries, the rating and update prompts and the bottom tabs.
 * signIn configures the stub backend, signs in and pauses frame callbacks. It also sets the server
 * and prefs fields, so it must run before open. open builds the activity and moves the clock until
 * a list request newer than the last one has been served and an adapter is attached. Wall counters
 * on AyetSdk and MtgWallHandler are static, so the tests compare them against values read just
 * before. After each test, resetAyet clears the static flag that marks AyetSdk as initialized.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ayetstudios.publishersdk.AyetSdk;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mintegral.msdk.out.MtgWallHandler;
import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import free.mobile.vollet.com.Fragments.FragmentMoreOfferList;
import free.mobile.vollet.com.Fragments.FragmentOfferList;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import stubserver.StubServer;

/** The offer list (ScreenOffer, home and more tabs) for a user signed in through the splash screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenOfferTest {

    /**
     * Set by signIn; open and the device-token check read its per-endpoint call counts.
     */
    private StubServer server;
    /**
     * Created in signIn after the backend, before any screen writes preferences.
     */
    private AppPreferences prefs;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in through the splash screen (gender and age already answered), Ayet on as seeded and the backend's
     * other settings changed by the key/value pairs given; returns the ScreenOffer intent it starts.
     */
    private Intent signIn(Object... settings) {
        // The arguments are flat key/value pairs, for example ("live_version_code", 91).
        server = AppHost.backend(settings);
        // Applied after the given pairs, so Ayet is on even if a test passes is_ayet_offer_active.
        server.setSetting("is_ayet_offer_active", true);
        prefs = new AppPreferences(app);
        Intent start = AppHost.signIn("john.d@example.com");
        // The Ayet banner pulses without end: from here frames come only as the clock moves (waitFor), or idling never ends.
        ShadowChoreographer.setPaused(true);
        return start;
    }

    /** AppHost.waitFor, moving the clock a frame at a time. */
    private static void waitFor(String what, BooleanSupplier condition) {
        AppHost.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The Ayet stand-in stays initialized for the whole test JVM; later ScreenOffers (other classes) would pulse the banner without end. */
    @After
    public void resetAyet() throws Exception {
        // A static private field, so it is read by reflection and set with a null receiver.
        Field initialized = AyetSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    /** Opens ScreenOffer and waits until get_camp_list_new.php has filled the list. */
    private ScreenOffer open(Intent intent) {
        // The count is read first, so the wait needs a call made by this activity; tests open
        // several ScreenOffers against one server.
        int before = server.calls("get_camp_list_new.php");
        ScreenOffer offer = Robolectric.buildActivity(ScreenOffer.class, intent).setup().get();
        RecyclerView list = offer.findViewById(R.id.offerList);
        waitFor("the offer list", () -> server.calls("get_camp_list_new.php") > before && list.getAdapter() != null);
        return offer;
    }

    private static void screenshot(View root, String name) throws Exception {
        // Lets pending frames draw before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.screenshot(root, name);
    }

    private Intent launch(String type) {
        return new Intent(app, ScreenOffer.class).putExtra("type", type);
    }

    /** The texts of every offer row, bound by the list's own adapter. */
    private String rows(ScreenOffer offer) {
        RecyclerView list = offer.findViewById(R.id.offerList);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Leaves out the last two items: the footer holding llMoreOffers and the item before it,
        // which opens the Ayet wall.
        for (int i = 0; i < adapter.getItemCount() - 2; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(AppHost.texts(holder.itemView).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    private String nextStarted(ScreenOffer offer) {
        Intent intent = shadowOf(offer).getNextStartedActivity();
        // Returns null when nothing was started, ".SimpleName" for a component (for example
        // ".ScreenSocialIncent") and the data string otherwise, such as a market link.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", ".") : intent.getDataString();
    }

    /**
     * Takes the next started intent, requires ScreenOfferDetails and returns the campaign in its
     * "details" extra.
     */
    private Campaign detailsOpened(ScreenOffer offer) {
        Intent intent = shadowOf(offer).getNextStartedActivity();
        assertEquals(ScreenOfferDetails.class.getName(), intent.getComponent().getClassName());
        return (Campaign) intent.getSerializableExtra("details");
    }

    @Test
    public void signedInUserSeesBalancesOffersAndTheFeaturedOffer() throws Exception {
        // A token registered before sign-in is expected to reach the server under the user's id.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-offers");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wordpuzzle";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Word Puzzle is installed and does not appear in the expected rows.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ScreenOffer offer = open(signIn());
        String userId = prefs.getString(AppPreferences.userIdKey);

        assertEquals("30", prefs.getCurrentBalance());
        assertEquals("Rs 30", ((TextView) offer.findViewById(R.id.tvWalletAmount)).getText().toString());
        String rows = rows(offer);
        assertEquals("Quick Notes|Install and Use|Rs 8.0|\n"
                + "Quick Notes|Referrer Amount per Friend|Share with friends|Rs 1 / Friend|\n"
                + "Shop Daily|Read instruction and Use|Rs 8.0|\n"
                + "Daily News|Read instruction and Use|Rs 0.5|\n"
                + "Share Quick Notes|Share on Social Media|Rs 1.0|\n", rows);
        String screen = AppHost.texts(offer.getWindow().getDecorView());
        // The check-in tile and the day streak come from the signed-in user's data.
        assertTrue(screen, screen.contains("Check-In today for 0.5 Rs") && screen.contains("Day7\n3"));
        assertTrue(screen, screen.contains("Invite & Get\nRs 5\nPlay & Earn")); // the game tile in place of rate us
        waitFor("device token", () -> "token-offers".equals(server.deviceToken(userId)));
        screenshot(offer.getWindow().getDecorView(), "ScreenOffer");

        // With no other settings changed, the latest dialog is the featured offer dialog.
        Dialog featured = ShadowDialog.getLatestDialog();
        assertTrue(featured instanceof FeatureAppDialog && featured.isShowing());
        assertEquals("Quick Notes", ((TextView) featured.findViewById(R.id.na_title)).getText().toString());
        screenshot(featured.getWindow().getDecorView(), "ScreenOffer-featured");
        // Install opens the featured campaign 101 with is_continue set.
        featured.findViewById(R.id.install).performClick();
        Intent details = shadowOf(offer).getNextStartedActivity();
        assertEquals(ScreenOfferDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("101", ((Campaign) details.getSerializableExtra("details")).campId);
        assertTrue(details.getBooleanExtra("is_continue", false));
    }

    @Test
    public void launchExtrasFromNotificationsDoTheirActions() {
        // With AppLovin off, no video loads and the footer hides its video entry.
        Intent first = signIn("is_applovin_offer_active", false);
        RecyclerView list = open(first).findViewById(R.id.offerList);
        View footer = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1)).itemView;
        assertEquals(View.GONE, footer.findViewById(R.id.llMoreOffers).getVisibility()); // no video loads: no "Watch Video & Earn"
        // Each type maps to its own action: "3" opens ScreenClickCampList, "5" starts nothing and
        // "7" opens a market link.
        assertEquals(".ScreenClickCampList", nextStarted(open(launch("3"))));
        assertNull(nextStarted(open(launch("5"))));
        assertEquals("market://details?id=com.winsofttech.cashbackcoupons", nextStarted(open(launch("7"))));

        // Type "4" shows the rating dialog and rewrites the extra to "-1".
        ScreenOffer offer = open(launch("4"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertNull(nextStarted(offer));
        assertEquals("-1", offer.getIntent().getStringExtra("type"));

        ShadowDialog.reset();
        // Type "9" shows the rating dialog and also opens details for camp_id 103.
        offer = open(launch("9").putExtra("camp_id", "103"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertEquals("Shop Daily", detailsOpened(offer).campName);
        // Type "6" takes the campaign from camp_details JSON, or looks up camp_id; an unknown id
        // opens nothing.
        assertEquals("Daily News", detailsOpened(open(launch("6").putExtra("camp_details", "{\"camp_pkg_name\":\"news.example.com\",\"camp_id\":\"104\"}"))).campName);
        assertNull(nextStarted(open(launch("6").putExtra("camp_id", "999"))));
        // The name is read from the server reply, not from any copy held earlier.
        server.setCampaignName("104", "Daily News $5");
        assertEquals("Daily News $5", detailsOpened(open(launch("6").putExtra("camp_id", "104"))).campName);

        // The wall opens after a delay, so the counter is polled.
        int walls = AyetSdk.wallOpens;
        open(launch("10"));
        waitFor("the Ayet offerwall", () -> AyetSdk.wallOpens == walls + 1);

        offer = open(launch("11"));
        // Type "11" starts ScreenSocialIncent only after time passes on the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(".ScreenSocialIncent", nextStarted(offer));
    }

    @Test
    public void ayetSettingShowsThePromoAndTheOfferwallsAndVideoOpen() throws Exception {
        // The "ayet" setting makes the promo a FeatureAppTpDialog instead of the featured app
        // dialog.
        Intent intent = signIn("tp_feature_dialog", "ayet");
        ScreenOffer offer = open(intent);
        waitFor("Ayet ready", AyetSdk::isInitialized);

        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof FeatureAppTpDialog);
        assertEquals("Play games & Earn", ((TextView) promo.findViewById(R.id.install)).getText().toString());
        assertTrue(((TextView) promo.findViewById(R.id.tvDescription)).getText().toString().startsWith("Top games of the day\n\nNote:"));
        // Counters are static across tests, so only the increase is checked.
        int walls = AyetSdk.wallOpens;
        promo.findViewById(R.id.install).performClick();
        assertEquals(walls + 1, AyetSdk.wallOpens);
        assertFalse(promo.isShowing());

        TextView more = offer.findViewById(R.id.btnAyetOffer);
        assertEquals("Play games & Earn", more.getText().toString());
        more.performClick();
        assertEquals(walls + 2, AyetSdk.wallOpens);
        RecyclerView list = offer.findViewById(R.id.offerList);
        int last = list.getAdapter().getItemCount() - 1;
        // The item before the footer opens the Ayet wall.
        list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(last - 1)).itemView.performClick();
        assertEquals(walls + 3, AyetSdk.wallOpens);

        // The gift icon and the footer card each open the Mintegral wall once.
        int gifts = MtgWallHandler.wallOpens;
        assertTrue(offer.findViewById(R.id.ivGift).isShown());
        offer.findViewById(R.id.ivGift).performClick();
        assertEquals(gifts + 1, MtgWallHandler.wallOpens);

        View footer = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(last)).itemView;
        footer.findViewById(R.id.cardViewMoreNonIncent).performClick();
        assertEquals(gifts + 2, MtgWallHandler.wallOpens);
        View video = footer.findViewById(R.id.llMoreOffers);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        // Playing the video posts this toast once it loads.
        waitFor("the video", () -> "Watch Full Video\nIf you like, DOWNLOAD App".equals(ShadowToast.getTextOfLatestToast()));
        screenshot(offer.getWindow().getDecorView(), "ScreenOffer-offerwalls");

        // Reopening with the same intent shows the promo again; cancelling it brings up the
        // featured app dialog.
        ShadowDialog.reset();
        open(intent);
        promo = ShadowDialog.getLatestDialog();
        promo.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeatureAppDialog);
    }

    @Test
    public void ratingPromptUpdatePromptWalletAndTabs() throws Exception {
        // A live version code of 91 makes the screen show the update prompt.
        Intent intent = signIn("live_version_code", 91);
        prefs.saveBoolean(AppPreferences.needToShowRatingDialog, true);
        ScreenOffer offer = open(intent);
        boolean featured = false, rating = false, update = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            featured |= d instanceof FeatureAppDialog;
            rating |= d instanceof RatingDialog;
            update |= d instanceof MessageDialog && AppHost.texts(d.getWindow().getDecorView()).contains("There is a new Update");
        }
        // Rating and update prompts are shown, and the featured dialog is not.
        assertTrue(rating && update && !featured);
        // The flag is cleared once the rating dialog has been shown.
        assertFalse(prefs.getBoolean(AppPreferences.needToShowRatingDialog));

        offer.findViewById(R.id.tvWalletAmount).performClick();
        assertEquals(".MyWalletActivity", nextStarted(offer));

        BottomNavigationView nav = offer.findViewById(R.id.nav_view);
        // Switching tabs hides one fragment and shows the other; idling applies the fragment
        // transaction.
        nav.setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FragmentMoreOfferList more = (FragmentMoreOfferList) offer.getSupportFragmentManager().findFragmentByTag("FragmentMoreOfferList");
        // The home fragment comes from the static getInstance, not from a tag lookup.
        FragmentOfferList home = FragmentOfferList.getInstance();
        assertTrue(more.isVisible() && home.isHidden());
        screenshot(offer.getWindow().getDecorView(), "ScreenOffer-more");
        nav.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(home.isVisible() && more.isHidden());
    }
}
