/*
 * Robolectric tests of offer details and offer completion against a stub server. The details
 * screen is opened from the offer list, its featured-app dialog or a push-style intent. Continue
 * on ScreenOfferDetails loads the offer link in a WebView, and the tests drive the WebView client
 * by hand with onPageStarted and onPageFinished. They advance the paused main looper with idleFor,
 * so timed steps such as auto-continue, the deactivation interval and the countdown run on demand.
 * Each test then checks what the screens started, what they show, and which requests the stub
 * server received. openHome sets the home field that row and openFromRow read, so it must run
 * first.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.PackageNames;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** Offer details and completing an offer, opened from the offer list as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenOfferDetailsTest {
    private StubServer server;
    private String userId;
    private ScreenOffer home;

    @Before
    public void registeredUserOnTheOfferList() throws Exception {
        server = AppHost.backend();
        // Registers a fresh user by posting the registration form straight to the stub server, and
        // keeps the returned u_id as the signed-in user.
        JSONObject reg = new JSONObject(AppUtils.postForm("user_registration_new.php", Arrays.asList(
                new BasicNameValuePair("user_g_id", "g-offers"), new BasicNameValuePair("user_g_email", "offers@example.com"),
                new BasicNameValuePair("user_name", "Offer Tester")), RuntimeEnvironment.getApplication()));
        userId = reg.getString("u_id");
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString(AppPreferences.userIdKey, userId);
    }

    private void openHome(Intent intent) {
        home = Robolectric.buildActivity(ScreenOffer.class, intent).setup().get();
        // Waits for exactly one list request and for a known row, so later row lookups see a
        // loaded list.
        AppHost.waitFor("the offer list", () -> server.calls("get_camp_list_new.php") == 1 && row("Daily News") != null);
    }

    /** The offer row showing this name, scrolled into view. */
    private View row(String name) {
        // The RecyclerView lays out only rows near the visible area, so each position is scrolled
        // to and the looper idled before its children are searched; null means no row shows the
        // name.
        RecyclerView list = home.findViewById(R.id.offerList);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View item = list.getChildAt(c).findViewById(R.id.llCampItem);
                if (item != null && ((TextView) item.findViewById(R.id.tvAppName)).getText().toString().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static Intent started(Activity from, Class<?> what) {
        // Consumes started intents in order until one targets the class; earlier intents are
        // dropped, and running out fails the test.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(what.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + what.getSimpleName());
    }

    private ScreenOfferDetails openFromRow(String name) {
        row(name).performClick();
        return Robolectric.buildActivity(ScreenOfferDetails.class, started(home, ScreenOfferDetails.class)).setup().get();
    }

    private static String dialogText() {
        // Returns empty text when no dialog is showing, so callers can use contains inside waitFor
        // without a null check.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? AppHost.texts(d.getWindow().getDecorView()) : "";
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper clock, running any posted work that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // From here on, the shadow package manager lists the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void installOfferFromFeaturedDialogRecordsAppAndOpensStore() throws Exception {
        openHome(new Intent());
        // Opening the list without extras shows the featured-app dialog first.
        Dialog featured = ShadowDialog.getLatestDialog();
        assertTrue(featured instanceof FeatureAppDialog);
        AppRun.screenshot(featured.getWindow().getDecorView(), "FeatureAppDialog");
        featured.findViewById(R.id.install).performClick();
        ScreenOfferDetails details = Robolectric.buildActivity(ScreenOfferDetails.class, started(home, ScreenOfferDetails.class)).setup().get();
        String screen = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Quick Notes") && screen.contains("Install and Use") && screen.contains("Open it and use it"));

        // After 1.5 seconds the continue step has run: the offer's app details are stored and the
        // store link is loading in the WebView behind the wait dialog.
        idleFor(1500); // opened from the dialog, continue runs by itself
        assertEquals("com.example.quicknotes;Quick Notes;101;120000;0",
                new AppPreferences(details).getAppDetails());
        WebView web = details.findViewById(R.id.wbRedirect);
        String link = "https://play.google.com/store/apps/details?id=com.example.quicknotes";
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertTrue(details.pd.isShowing());
        // A store page for the offer's own package becomes a market intent: the wait dialog hides,
        // continue is marked as clicked, and nothing is deactivated.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.quicknotes", store.getDataString());
        assertFalse(details.pd.isShowing());
        assertTrue(details.isIs_continue_click());
        assertEquals(0, server.calls("deactivate_camp.php"));
        assertTrue(server.campaignActive("101"));
        AppRun.screenshot(details.getWindow().getDecorView(), "ScreenOfferDetails-install");
    }

    @Test
    public void leadOfferFromPushOpensBrowser() throws Exception {
        // The type "6" and camp_id "103" extras make the list open that offer's details directly.
        openHome(new Intent().putExtra("type", "6").putExtra("camp_id", "103"));
        ScreenOfferDetails details = Robolectric.buildActivity(ScreenOfferDetails.class, started(home, ScreenOfferDetails.class)).setup().get();
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Read instruction and Use"));
        // Continue stores the app details and hands the link to an outside ACTION_VIEW intent
        // instead of the WebView.
        details.findViewById(R.id.tvContinue).performClick();
        assertEquals("shop.example.com;Shop Daily;103;120000;0", new AppPreferences(details).getAppDetails());
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.com/signup?src=fmr", browser.getDataString());
    }

    @Test
    public void offerRedirectingElsewhereIsDeactivated() throws Exception {
        openHome(new Intent());
        // the tracking link lands on another app's store page
        ScreenOfferDetails details = openFromRow("Word Puzzle");
        details.findViewById(R.id.tvContinue).performClick();
        WebView web = details.findViewById(R.id.wbRedirect);
        // A store page for a different package than the offer's makes the screen deactivate the
        // offer and report the landing page in its market form.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://play.google.com/store/apps/details?id=com.other.app", null);
        AppHost.waitFor("deactivated dialog", () -> dialogText().contains("This Offer has been deactivated"));
        assertEquals("102", server.lastParams("deactivate_camp.php").get("camp_id"));
        assertEquals("market://details?id=com.other.app", server.lastParams("deactivate_camp.php").get("param_camp_actual_redirect_url"));
        assertFalse(server.campaignActive("102"));
        assertFalse(details.pd.isShowing());
        AppRun.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ScreenOfferDetails-deactivated");
        // OK closes both the details screen and the list, and starts a fresh offer list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(home.isFinishing() && details.isFinishing());
        assertEquals(ScreenOffer.class.getName(), started(details, ScreenOffer.class).getComponent().getClassName());

        // the tracking link stops on a page that is not the offer: deactivated after the interval
        ScreenOfferDetails again = Robolectric.buildActivity(ScreenOfferDetails.class, details.getIntent()).setup().get();
        again.findViewById(R.id.tvContinue).performClick();
        WebView web2 = again.findViewById(R.id.wbRedirect);
        shadowOf(web2).getWebViewClient().onPageStarted(web2, "https://track.example.net/click", null);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, "https://track.example.net/click");
        // The one call counted here is from the first part; the second deactivation falls due
        // between 9 and 10 seconds after the page finished.
        idleFor(9000);
        assertEquals(1, server.calls("deactivate_camp.php"));
        idleFor(1000);
        AppHost.waitFor("deactivation", () -> server.calls("deactivate_camp.php") == 2 && dialogText().contains("This Offer has been deactivated"));
        // Unlike the store page above, this landing page is reported unchanged.
        assertEquals("https://track.example.net/click", server.lastParams("deactivate_camp.php").get("param_camp_actual_redirect_url"));
    }

    /** Auto-continue to an APK download: the wait dialog goes before the download opens. */
    @Test
    public void featuredApkDownloadLeavesNoWaitDialog() throws Exception {
        openHome(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        Intent intent = started(home, ScreenOfferDetails.class);
        // The offer is read from the intent, changed and put back, so the details screen works on
        // the altered copy.
        CampaignManager.Campaign offer = (CampaignManager.Campaign) intent.getSerializableExtra("details");
        // iconUrl serves as the redirect link in these tests, and an apk link makes the
        // auto-continue start the download directly.
        offer.iconUrl = "https://files.example.com/quicknotes.apk";
        ScreenOfferDetails details = Robolectric.buildActivity(ScreenOfferDetails.class, intent.putExtra("details", offer)).setup().get();
        idleFor(1500);
        // The download intent carries the apk link, and the wait dialog is already hidden by then.
        assertEquals(offer.iconUrl, shadowOf(details).getNextStartedActivity().getDataString());
        assertFalse(details.pd.isShowing());
    }

    /** The deactivation after the interval: none once the user has left, and a refused one frees the screen. */
    @Test
    public void deactivationOnlyWhileOpenAndARefusedOneFreesTheScreen() throws Exception {
        openHome(new Intent());
        row("Word Puzzle").performClick();
        Intent intent = started(home, ScreenOfferDetails.class);
        ActivityController<ScreenOfferDetails> left = Robolectric.buildActivity(ScreenOfferDetails.class, intent).setup();
        // This first screen stops on a non-offer page and then closes before the interval runs
        // out.
        stopAt(left.get(), "https://track.example.net/click");
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // A deactivation request would run in the background, so after the interval the test polls
        // up to 50 times at 20 ms before asserting that none was sent.
        idleFor(10000);
        for (int i = 0; i < 50 && server.calls("deactivate_camp.php") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, server.calls("deactivate_camp.php"));
        assertTrue(server.campaignActive("102"));

        // the offer is gone from the backend by then: the server refuses
        CampaignManager.Campaign offer = (CampaignManager.Campaign) intent.getSerializableExtra("details");
        // A campaign id the stub does not know makes the server refuse the deactivation.
        offer.campId = "999";
        ScreenOfferDetails details = Robolectric.buildActivity(ScreenOfferDetails.class, intent.putExtra("details", offer)).setup().get();
        stopAt(details, "https://track.example.net/click");
        assertTrue(details.pd.isShowing());
        idleFor(10000);
        // The refusal must hide the wait dialog and leave the screen open rather than finishing
        // it.
        AppHost.waitFor("loader gone", () -> server.calls("deactivate_camp.php") == 1 && !details.pd.isShowing());
        assertFalse(details.isFinishing());
    }

    /** Continue, and the offer's link stops loading on this page. */
    private static void stopAt(ScreenOfferDetails details, String page) {
        details.findViewById(R.id.tvContinue).performClick();
        WebView web = details.findViewById(R.id.wbRedirect);
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
    }

    @Test
    public void shareOfferCreditsAfterShareResult() throws Exception {
        openHome(new Intent());
        ScreenOfferDetails details = openFromRow("Share Quick Notes");
        View continueBtn = details.findViewById(R.id.tvContinue);
        // A share offer relabels continue, and the screen shows the share instructions.
        assertEquals("Click To Share", ((TextView) continueBtn).getText().toString());
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Share on Social Media"));
        AppRun.screenshot(details.getWindow().getDecorView(), "ScreenOfferDetails-share");

        // Drains the for-result starts made earlier, so the next check sees only what continue
        // starts.
        while (shadowOf(details).getNextStartedActivityForResult() != null) {
            // what the offer list started before
        }
        // Without the PackageNames.whatsAppPackage package installed, continue only shows a toast
        // and starts nothing.
        continueBtn.performClick(); // no WhatsApp on the phone
        assertEquals("Please install WhatsApp.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivityForResult());

        install(PackageNames.whatsAppPackage);
        continueBtn.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(details).getNextStartedActivityForResult();
        // The share intent targets that package, and its text begins with the offer's share
        // message.
        assertEquals(PackageNames.whatsAppPackage, share.intent.getPackage());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Quick Notes keeps all my notes"));
        // A cancelled share sends no callback and leaves the button usable for another try.
        shadowOf(details).receiveResult(share.intent, Activity.RESULT_CANCELED, null); // came back without sharing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.calls("camp_callback_sharing.php"));
        assertTrue(continueBtn.isEnabled());

        double before = server.balance(userId);
        continueBtn.performClick();
        share = shadowOf(details).getNextStartedActivityForResult();
        // Only RESULT_OK sends the sharing callback with the offer's ref_value. The button is then
        // disabled, and the stub adds 1 to the balance and records an earning titled with the
        // offer name.
        shadowOf(details).receiveResult(share.intent, Activity.RESULT_OK, null);
        AppHost.waitFor("earned dialog", () -> dialogText().contains("You will earn rewards"));
        assertFalse(continueBtn.isEnabled());
        assertEquals("SHR105", server.lastParams("camp_callback_sharing.php").get("ref_value"));
        assertEquals(before + 1, server.balance(userId), 0.001);
        assertEquals("Share Quick Notes", server.earnings(userId).getJSONObject(0).optString("title"));
        assertFalse(details.pd.isShowing());
        AppRun.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ScreenOfferDetails-shared");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void payPerClickOfferCountsDownOnTheOfferPage() throws Exception {
        openHome(new Intent());
        double before = server.balance(userId);
        ScreenOfferDetails details = openFromRow("Daily News");
        // Continue on a pay-per-click offer closes the details screen and opens
        // ScreenOfferDetailWebPreview on the offer link.
        details.findViewById(R.id.tvContinue).performClick();
        assertTrue(details.isFinishing());
        ScreenOfferDetailWebPreview preview = Robolectric.buildActivity(ScreenOfferDetailWebPreview.class,
                started(details, ScreenOfferDetailWebPreview.class)).setup().get();
        WebView web = preview.findViewById(R.id.webview);
        assertEquals("https://news.example.com/today", shadowOf(web).getLastLoadedUrl());
        // The preview reports the offer's start once, with camp_id 104 and need_to_give_amount
        // "0".
        AppHost.waitFor("offer start report", () -> server.calls("camp_install_callback.php") == 1);
        assertEquals("104", server.lastParams("camp_install_callback.php").get("camp_id"));
        assertEquals("0", server.lastParams("camp_install_callback.php").get("need_to_give_amount"));

        TextView timer = preview.findViewById(R.id.tvTimer);
        // A page other than the offer's link starts no countdown, even after two seconds.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://ads.example.net/landing", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://ads.example.net/landing");
        idleFor(2000);
        assertFalse(timer.getText().toString().endsWith("Sec")); // not the offer's page: no countdown

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example.com/today", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://news.example.com/today");
        // On the offer's own page the timer ticks each second: it reads "29 Sec" one second after
        // the page finished, and 29 more seconds bring it to "Done".
        idleFor(1000);
        assertEquals("29 Sec", timer.getText().toString());
        // While the countdown runs, the offer disappears from the list behind it, which row
        // reports as null.
        AppHost.waitFor("offer leaves the list", () -> row("Daily News") == null);
        AppRun.screenshot(preview.getWindow().getDecorView(), "ScreenOfferDetailWebPreview");
        idleFor(29000);
        assertEquals("Done", timer.getText().toString());
        assertTrue(dialogText().contains("You will receive rewards shortly"));
        // The countdown ends with a rewards dialog but no credit, so the balance is unchanged.
        assertEquals(before, server.balance(userId), 0.001); // paid after the client's approval
        AppRun.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ScreenOfferDetailWebPreview-done");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void offersWithoutRedirectLinkStay() throws Exception {
        openHome(new Intent());
        // install offer: a toast, nothing opens
        row("Word Puzzle").performClick();
        Intent intent = started(home, ScreenOfferDetails.class);
        CampaignManager.Campaign offer = (CampaignManager.Campaign) intent.getSerializableExtra("details");
        // An empty iconUrl makes this an offer without a redirect link.
        offer.iconUrl = "";
        ScreenOfferDetails details = Robolectric.buildActivity(ScreenOfferDetails.class, intent.putExtra("details", offer)).setup().get();
        details.findViewById(R.id.tvContinue).performClick();
        assertEquals("Redirect link is not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // The install offer only shows a toast: nothing is started and the screen stays open.
        assertFalse(details.isFinishing());

        // pay-per-click offer: the preview closes at once and reports nothing
        row("Daily News").performClick();
        intent = started(home, ScreenOfferDetails.class);
        offer = (CampaignManager.Campaign) intent.getSerializableExtra("details");
        offer.iconUrl = "";
        details = Robolectric.buildActivity(ScreenOfferDetails.class, intent.putExtra("details", offer)).setup().get();
        // The pay-per-click offer still starts the preview even without a link.
        details.findViewById(R.id.tvContinue).performClick();
        // finishing in onCreate, the system goes straight to onDestroy
        ActivityController<ScreenOfferDetailWebPreview> preview = Robolectric.buildActivity(ScreenOfferDetailWebPreview.class,
                started(details, ScreenOfferDetailWebPreview.class)).create();
        assertTrue(preview.get().isFinishing());
        preview.destroy();
        assertEquals(0, server.calls("camp_install_callback.php"));
    }
}
