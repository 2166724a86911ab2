/*
 * Robolectric tests of the pay-per-click offer list against a stub server. The list loads offers
 * in the background, and a row click starts Custom_Browser on the offer's https redirect link.
 * Pressing back in the browser reports the visit to the server, which credits the user. The tests
 * check the credit, that a repeated visit pays nothing more, that the list refetches on return,
 * and that overlapping loads leave no wait dialog showing.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.config.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenClickCampListTest {
    private StubServer server;
    private String userId;

    @Before
    public void registeredUser() {
        server = AppHost.backend();
        userId = server.userId("asha.k@example.com");
        // The user id is stored before any screen opens, so the screens under test find a
        // signed-in user.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString(AppPreferences.userIdKey, userId);
    }

    @Test
    public void visitThenBackCreditsAndOfferLeavesList() throws Exception {
        ActivityController<ScreenClickCampList> list = Robolectric.buildActivity(ScreenClickCampList.class).setup();
        ListView rows = list.get().findViewById(R.id.offerList);
        AppHost.waitFor("click offers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        AppRun.screenshot(list.get().getWindow().getDecorView(), "ScreenClickCampList");
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Cricket Scores", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());

        // The list is paused and stopped as it would be under the browser; back in the browser
        // then reports the visit and the browser finishes once the report is handled.
        Custom_Browser browser = visit(list.get(), row);
        list.pause().stop();
        browser.onBackPressed();
        AppHost.waitFor("credit and close", browser::isFinishing);
        // The credit must show both on the server and in the stored balance text.
        assertEquals(42.2, server.balance(userId), 0.001);
        assertEquals("42.2", new AppPreferences(browser).getCurrentBalance());

        // Coming back to the list reloads it, and the visited offer is no longer among the rows.
        list.restart().start().resume();
        AppHost.waitFor("list refetched", () -> rows.getAdapter().getCount() == 2);
    }

    /** A second visit of the same offer (opened twice before the list refreshed) credits nothing. */
    @Test
    public void offerCreditsOnlyOnce() {
        ScreenClickCampList list = Robolectric.buildActivity(ScreenClickCampList.class).setup().get();
        ListView rows = list.findViewById(R.id.offerList);
        AppHost.waitFor("click offers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        View row = rows.getAdapter().getView(1, null, rows);
        // Both visits use the same row view, as if the list had not refreshed between them.
        for (int i = 0; i < 2; i++) {
            Custom_Browser browser = visit(list, row);
            browser.onBackPressed();
            AppHost.waitFor("close", browser::isFinishing);
        }
        // Both visits reach the server, but the balance must end where a single credit leaves it.
        assertEquals(2, server.calls("submit_cpc_new.php"));
        assertEquals(42.2, server.balance(userId), 0.001);
    }

    /** Back (home key, then return) while the list still loads: each load takes its own wait dialog away. */
    @Test
    public void returnDuringLoadLeavesNoWaitDialog() {
        List<Runnable> loads = new ArrayList<>();
        // The executor only collects the load tasks, so no load runs until the tasks are handed to
        // the real thread pool below.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the first load is still running on return
        ActivityController<ScreenClickCampList> list = Robolectric.buildActivity(ScreenClickCampList.class).setup();
        // Restarting the screen queues a second load while the first is still pending.
        list.pause().stop().restart().resume(); // restart starts it again
        // Both loads now run at once on the background pool, and each must dismiss its own wait
        // dialog.
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        ListView rows = list.get().findViewById(R.id.offerList);
        AppHost.waitFor("both loads", () -> server.calls("get_cpc_list_new.php") == 2 && rows.getAdapter() != null);
        // Passes only when no dialog that was shown during the test is still showing.
        AppHost.waitFor("wait dialogs gone", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(3, rows.getAdapter().getCount());
    }

    private static Custom_Browser visit(ScreenClickCampList list, View row) {
        // The click must start an intent whose redirectUrl is an https link, and the browser is
        // then built from that same intent.
        row.findViewById(R.id.llCampItem).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertTrue(intent.getStringExtra("redirectUrl").startsWith("https://"));
        return Robolectric.buildActivity(Custom_Browser.class, intent).setup().get();
    }
}
