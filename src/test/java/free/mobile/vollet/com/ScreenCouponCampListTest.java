/*
 * Robolectric tests of the coupon list and its details screen against a stub server. The list
 * shows the server's coupons, and a row opens the details screen with the coupon passed as the
 * "details" extra. The details screen's continue button copies the code to the clipboard and opens
 * the coupon's link. A coupon with an empty link only gets a toast.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.config.AppPreferences;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCouponCampListTest {

    @Before
    public void registeredUser() {
        StubServer server = AppHost.backend();
        // The user id is stored before any screen opens, as a signed-in user would have it.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveString(AppPreferences.userIdKey, server.userId("asha.k@example.com"));
    }

    @Test
    public void continueCopiesCodeAndOpensLink() throws Exception {
        ScreenCouponCampList list = Robolectric.buildActivity(ScreenCouponCampList.class).setup().get();
        ListView rows = list.findViewById(R.id.offerList);
        // the seed's expired coupon and the one without a code stay out
        AppHost.waitFor("coupons", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        AppRun.screenshot(list.getWindow().getDecorView(), "ScreenCouponCampList");
        // Clicking the first row's llCampItem starts the details intent, which is read from the
        // shadow and built into the details screen below.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.llCampItem).performClick();

        ScreenCouponOfferDetails details = Robolectric.buildActivity(ScreenCouponOfferDetails.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Shop Daily", ((TextView) details.findViewById(R.id.tvAppName)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tvDetail)).getText().toString().contains("NEW20"));
        AppRun.screenshot(details.getWindow().getDecorView(), "ScreenCouponOfferDetails");
        // One click both copies the code and starts a view intent for the coupon link, which
        // carries the code.
        continueButton(details).performClick();
        ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NEW20", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop.example.com/?coupon=NEW20", open.getDataString());
    }

    @Test
    public void missingLinkOnlyToasts() {
        // The coupon is built by hand and passed as the details extra, skipping the list and the
        // server; only the link is empty.
        ScreenCouponCampList.CouponOffer offer = new ScreenCouponCampList.CouponOffer();
        offer.name = "Shop Daily";
        offer.title = "Free delivery";
        offer.code = "FREE";
        offer.link = "";
        offer.expiry = "2030-12-31";
        ScreenCouponOfferDetails details = Robolectric.buildActivity(ScreenCouponOfferDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenCouponOfferDetails.class).putExtra("details", offer)).setup().get();
        // An empty link stops the button before it copies or opens anything.
        continueButton(details).performClick();
        assertEquals("Offer link not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // The clipboard stays empty, which shows the copy happens only when a link is present.
        assertTrue(!((ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    private static View continueButton(ScreenCouponOfferDetails details) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the label, ignoring case, and returns the first; if
        // nothing matches, get(0) throws IndexOutOfBoundsException.
        details.getWindow().getDecorView().findViewsWithText(found, "Copy Code and Continue", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
