/*
 * Drives the recharge form's Plans button against the stub backend and checks the in-app plan
 * screen it opens. It checks the operator and circle codes sent to find_plan.php, one pager tab
 * per category with each page's amounts, the empty and failed messages, and that picking a plan
 * returns its amount to the form. openPlans builds the plan activity from the intent the form
 * started and blocks until every tab has settled. page finds a tab's view by matching the pager
 * title to each fragment's category argument, and amounts reads that page's rows back as one
 * string.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.CustomView.CustomViewPager;
import free.mobile.vollet.com.CustomView.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPlanDisplayTest {

    @Test
    public void pickingAPlanFillsTheAmount() throws Exception {
        // The stub server records each request's parameters, so the codes the screen derived from
        // the picked operator and circle names can be checked after the plans load.
        StubServer server = AppHost.backend();
        RechargeActivityTest.signIn("asha.k@example.com");
        RechargeActivity recharge = RechargeActivityTest.open();
        ScreenPlanDisplay plans = openPlans(recharge, "AIRTEL", "Delhi NCR");
        assertEquals("AT", server.lastParams("find_plan.php").get("operator_code"));
        assertEquals("DL", server.lastParams("find_plan.php").get("circle_code"));
        AppRun.screenshot(plans.getWindow().getDecorView(), "ScreenPlanDisplay");

        ListView list = page(plans, 0).findViewById(R.id.lv);
        // Row 1 is built through the adapter and clicked, which picks the second plan. The screen
        // finishes at once, but the form only shows the amount after the main looper has been
        // idled.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(plans.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", RechargeActivityTest.text(recharge, R.id.etTopup));
    }

    @Test
    public void tabsPerCategorySortedOrEmpty() throws Exception {
        AppHost.backend();
        RechargeActivityTest.signIn("ravi.p@example.com");
        RechargeActivity recharge = RechargeActivityTest.open();
        ScreenPlanDisplay plans = openPlans(recharge, "BSNL", "Mumbai");
        // The strip's first child holds one TextView per tab in pager order, so joining their
        // texts gives the tab titles from left to right.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) plans.findViewById(R.id.tab_pager_strip)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < tabs.getChildCount(); i++) titles += ((TextView) tabs.getChildAt(i)).getText() + ",";
        assertEquals("Full Talktime,Top Up,Data,Unlimited,", titles);
        // Pages 0 and 1 list their amounts in ascending order. Page 2 has no plans, so amounts
        // gives an empty string and the page shows its message instead.
        assertEquals("Rs 50,Rs 100,Rs 500,", amounts(page(plans, 0)));
        assertEquals("Rs 10,Rs 20,", amounts(page(plans, 1)));
        assertEquals("", amounts(page(plans, 2)));
        assertEquals("Plan Not Available", ((TextView) page(plans, 2).findViewById(R.id.tvMsg)).getText().toString());
        // Clicking the fourth title must move the pager to index 3. Idling one second lets the
        // page settle before the screenshot.
        tabs.getChildAt(3).performClick();
        assertEquals(3, ((CustomViewPager) plans.findViewById(R.id.view_pager)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppRun.screenshot(plans.getWindow().getDecorView(), "ScreenPlanDisplayEmpty");
    }

    /** With the backend down, the plan tabs say that loading failed instead of loading on. */
    @Test
    public void failedRequestSaysSo() {
        StubServer server = AppHost.backend();
        RechargeActivityTest.signIn("asha.k@example.com");
        RechargeActivity recharge = RechargeActivityTest.open();
        // The backend goes down only after the form is open, so the form loads normally and only
        // the plan request fails.
        server.setDown(true);
        ScreenPlanDisplay plans = openPlans(recharge, "AIRTEL", "Delhi NCR");
        assertEquals("Plan Loading Failed", ((TextView) page(plans, 0).findViewById(R.id.tvMsg)).getText().toString());
    }

    /**
     * Kept in a static field, so the controller and its activity stay reachable after openPlans
     * returns.
     */
    static ActivityController<ScreenPlanDisplay> planScreen;

    /** Fills the form, presses Plans; the operator's plan site opens no app here, so the in-app plan list opens. */
    static ScreenPlanDisplay openPlans(RechargeActivity recharge, String operator, String circle) {
        // Makes startActivity fail when no activity resolves the intent, so the operator's plan
        // site finds no app and the form falls back to the in-app list.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RechargeActivityTest.fill(recharge, "9876543210", operator, circle, null);
        RechargeActivityTest.press(recharge, "Plans");
        // The plan screen is built from the exact intent the form started for a result, so it
        // receives whatever extras the form put there.
        Intent intent = shadowOf(recharge).getNextStartedActivityForResult().intent;
        planScreen = Robolectric.buildActivity(ScreenPlanDisplay.class, intent).setup();
        ScreenPlanDisplay plans = planScreen.get();
        // The number of pages to wait for is the count of keys stored under categoryTyeList in the
        // app's preferences.
        int pages = new free.mobile.vollet.com.config.AppPreferences(plans).getJsonKeys(plans, "categoryTyeList").size();
        // A page has settled once it exists and either has rows or shows a message other than
        // Loading Plan.... Because && binds tighter than ||, both a null page and an empty list
        // still showing that text keep the wait going.
        AppHost.waitFor("every plan tab", () -> {
            for (int i = 0; i < pages; i++) {
                View page = page(plans, i);
                if (page == null || ((ListView) page.findViewById(R.id.lv)).getCount() == 0
                        && ((TextView) page.findViewById(R.id.tvMsg)).getText().toString().equals("Loading Plan...")) return false;
            }
            return true;
        });
        return plans;
    }

    /**
     * Compares the pager title at index i with each fragment's category argument, so the result
     * follows the tab rather than the fragment manager's list order. Fragments without arguments
     * or without a view are skipped, and null means no matching page has a view yet.
     */
    static View page(ScreenPlanDisplay plans, int i) {
        for (Fragment f : plans.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getView() != null
                    && ((CustomViewPager) plans.findViewById(R.id.view_pager)).getAdapter().getPageTitle(i).equals(f.getArguments().getString(PlanDisplayFragment.ARG_CATEGORY_TYPE)))
                return f.getView();
        return null;
    }

    /**
     * Renders every row through the adapter with no recycled view and joins the tvAmount texts,
     * each followed by a comma. Three plans give "Rs 50,Rs 100,Rs 500," and an empty list gives
     * "".
     */
    static String amounts(View page) {
        ListView list = page.findViewById(R.id.lv);
        String out = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAmount)).getText() + ",";
        return out;
    }
}
