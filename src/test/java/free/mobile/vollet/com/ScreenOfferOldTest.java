/*
 * Robolectric tests that sign a user in, open ScreenOfferOld and check its rows, buttons and the
 * offer details screen reached from it. openOld sets up the stub backend and preferences, signs
 * in, pauses frame callbacks and then waits, moving the main looper clock, until the list request
 * has been served and an adapter is attached. The tests bind rows themselves through that adapter,
 * click them and read the intents the activity started through its shadow. Each
 * ScreenOfferDetailsNew is built from the extras of an intent the list started, so a row click
 * must come first. The server and prefs fields are set only inside openOld, so both are read after
 * it.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import stubserver.StubServer;

/** The older offer list (ScreenOfferOld) and offer details (ScreenOfferDetailsNew), started by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenOfferOldTest {
    /**
     * Replaced on every openOld call; counts how many times each endpoint was called.
     */
    private StubServer server;
    /**
     * Built after the backend in openOld; reads what the screens under test have saved.
     */
    private AppPreferences prefs;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs a user in through the splash screen (as ScreenOfferTest does), then opens ScreenOfferOld with its list loaded. */
    private ScreenOfferOld openOld() {
        return openOld(new Intent()).get();
    }

    /**
     * The backend must exist before signIn, and frames must be paused before setup, which runs the
     * activity through create, start and resume.
     */
    private ActivityController<ScreenOfferOld> openOld(Intent intent) {
        server = AppHost.backend();
        prefs = new AppPreferences(app);
        AppHost.signIn("john.d@example.com");
        // Banner animations pulse without end: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ActivityController<ScreenOfferOld> old = Robolectric.buildActivity(ScreenOfferOld.class, intent).setup();
        RecyclerView list = old.get().findViewById(R.id.offerList);
        // Each poll moves the clock 20 ms so that posted replies are delivered; both conditions
        // are needed, because a served request alone does not yet mean the adapter has been set.
        AppHost.waitFor("the offer list", () -> {
            idle(20);
            return server.calls("get_camp_list_new.php") > 0 && list.getAdapter() != null;
        });
        return old;
    }

    /**
     * Runs only the main looper tasks that fall due within this span of the paused clock.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The campaign row at this position, bound by the list's own adapter. */
    private static View row(RecyclerView list, int position) {
        // A fresh holder is created and bound instead of reading an on-screen child, so any
        // position works whether or not it has been laid out; the view type comes from the
        // position itself.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Takes the first view whose text matches; throws IndexOutOfBoundsException when nothing
     * matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void oldOfferListShowsServerOffersBalanceAndButtons() throws Exception {
        ScreenOfferOld old = openOld();
        assertEquals("Rs 30", ((TextView) old.findViewById(R.id.tvWalletAmount)).getText().toString());
        RecyclerView list = old.findViewById(R.id.offerList);
        StringBuilder rows = new StringBuilder();
        // Stops three short of the item count: the six expected rows below mean the adapter holds
        // nine items, and the last three are left out of the comparison.
        for (int i = 0; i < list.getAdapter().getItemCount() - 3; i++) {
            rows.append(AppHost.texts(row(list, i)).replace('\n', '|')).append('\n');
        }
        // One line per row in adapter order, with each row's newlines turned into '|'.
        assertEquals("Quick Notes|Install and Use|Rs 8.0|\n"
                + "Quick Notes|Referrer Amount per Friend|Share with friends|Rs 1 / Friend|\n"
                + "Word Puzzle|Install and Use|Rs 5.0|\n"
                + "Shop Daily|Read instruction and Use|Rs 8.0|\n"
                + "Daily News|Read instruction and Use|Rs 0.5|\n"
                + "Share Quick Notes|Read instruction and Use|Rs 1.0|\n", rows.toString());
        // Lets pending frames draw before the screenshot.
        idle(100);
        AppRun.screenshot(old.getWindow().getDecorView(), "ScreenOfferOld");

        // Position 3 is the Shop Daily row, whose campaign id is 103.
        row(list, 3).findViewById(R.id.llCampItem).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees the
        // following one.
        Intent details = shadowOf(old).getNextStartedActivity();
        assertEquals(ScreenOfferDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("103", ((Campaign) details.getSerializableExtra("details")).campId);

        old.findViewById(R.id.btnReferrel).performClick();
        assertEquals(ScreenSocialIncent.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        // Cleared so that getLatestDialog can only return a dialog opened by the rate click.
        ShadowDialog.reset();
        old.findViewById(R.id.btnRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void detailsNewContinueRecordsTheAppAndOpensTheLink() throws Exception {
        ScreenOfferOld old = openOld();
        RecyclerView list = old.findViewById(R.id.offerList);
        row(list, 0).findViewById(R.id.llCampItem).performClick();
        // Uses the extras of the intent the list started but targets ScreenOfferDetailsNew.
        Intent intent = new Intent(app, ScreenOfferDetailsNew.class).putExtras(shadowOf(old).getNextStartedActivity());
        ScreenOfferDetailsNew details = Robolectric.buildActivity(ScreenOfferDetailsNew.class, intent).setup().get();
        String screen = AppHost.texts(details.getWindow().getDecorView());
        // The full screen text is the failure message, so a mismatch shows what was drawn.
        assertTrue(screen, screen.contains("Quick Notes\nInstall and Use\nRs 8.0") && screen.contains("Open it and use it"));
        idle(100);
        AppRun.screenshot(details.getWindow().getDecorView(), "ScreenOfferDetailsNew");

        withText(details.getWindow().getDecorView(), "Continue").performClick();
        // The saved entry holds package, name and campaign id, followed by two numeric fields.
        assertEquals("com.example.quicknotes;Quick Notes;101;120000;0", prefs.getAppDetails());
        WebView web = details.findViewById(R.id.wbRedirect);
        String link = "https://play.google.com/store/apps/details?id=com.example.quicknotes";
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Starting the store page makes the client start a market intent for the same package.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals("market://details?id=com.example.quicknotes", store.getDataString());

        // a lead offer opens its link in the browser
        row(list, 3).findViewById(R.id.llCampItem).performClick();
        intent = new Intent(app, ScreenOfferDetailsNew.class).putExtras(shadowOf(old).getNextStartedActivity());
        details = Robolectric.buildActivity(ScreenOfferDetailsNew.class, intent).setup().get();
        withText(details.getWindow().getDecorView(), "Continue").performClick();
        // The new entry comes after a '#' at the end of the value saved by the first Continue.
        assertTrue(prefs.getAppDetails().endsWith("#shop.example.com;Shop Daily;103;120000;0"));
        assertEquals("https://shop.example.com/signup?src=fmr", shadowOf(details).getNextStartedActivity().getDataString());
    }

    /** Opened from an offer notification; the list reloads on return after an offer's app was installed. */
    @Test
    public void reloadRunsNoNotificationAgainAndKeepsShownRowsUntilDone() throws Exception {
        // Extras type "6" with camp_id "103" make the list open that campaign's details as soon as
        // it loads.
        ActivityController<ScreenOfferOld> opened = openOld(new Intent().putExtra("type", "6").putExtra("camp_id", "103"));
        ScreenOfferOld old = opened.get();
        assertEquals(ScreenOfferDetails.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = old.findViewById(R.id.offerList);
        int shown = list.getAdapter().getItemCount();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.quicknotes";
        // With Quick Notes installed, the reload is expected to drop one row.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Setting the flag directly makes the resume below reload the list.
        old.need_to_refresh_list = true;
        opened.pause().resume();
        // Real sleeps, at most 250 × 20 ms = 5 s, wait for the second list request, which the stub
        // server handles off the main looper.
        for (int i = 0; i < 250 && server.calls("get_camp_list_new.php") < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500); // the reply is read off the main thread, not yet shown
        // The main looper has not been idled since the reload, so the rows already shown stay
        // until the reply is posted.
        assertEquals(shown, list.getAdapter().getItemCount());
        AppHost.waitFor("the reloaded list", () -> {
            idle(20);
            return list.getAdapter().getItemCount() == shown - 1;
        });
        // The reload does not act on the notification extras again.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void detailsNewPageLoadedInsideFreesTheScreen() throws Exception {
        ScreenOfferOld old = openOld();
        // Position 4 is Daily News, which loads its link inside the WebView.
        row(old.findViewById(R.id.offerList), 4).findViewById(R.id.llCampItem).performClick();
        Intent intent = new Intent(app, ScreenOfferDetailsNew.class).putExtras(shadowOf(old).getNextStartedActivity());
        ScreenOfferDetailsNew details = Robolectric.buildActivity(ScreenOfferDetailsNew.class, intent).setup().get();
        withText(details.getWindow().getDecorView(), "Continue").performClick();
        WebView web = details.findViewById(R.id.wbRedirect);
        String link = "https://news.example.com/today";
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        // pd shows when a page starts and is dismissed when it finishes.
        assertTrue(details.pd.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertFalse(details.pd.isShowing());
    }
}
