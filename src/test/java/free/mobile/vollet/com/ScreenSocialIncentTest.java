/*
 * Tests the invite screen opened from the offers screen: the amounts and referral link it shows,
 * and sharing a card image through the FileProvider to the package named by PKG_WHATS_APP. It also
 * covers install prompts and a chooser when packages are absent, and the one-time shortening of a
 * missing referral link. Each test registers a user through MyWalletActivityTest, opens the offers
 * screen and clicks the invite entry. The share rows are the children of llShareComponents, used
 * here as index 0, 1 and 2. setUp gives each test a fresh stub backend and clears the static
 * amount label.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import free.mobile.vollet.com.config.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSocialIncentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.backend();
        // AMOUNT_LABLE is static on BaseActivity, so it survives from one test to the next in the
        // same JVM. Setting it to null starts each test from the same state.
        BaseActivity.AMOUNT_LABLE = null;
    }

    /** Job 10: the invite screen's amounts and link; WhatsApp gets the share card (converted balance, comma locale) through the FileProvider. */
    @Test
    public void inviteSharesCardToWhatsApp() throws Exception {
        String id = MyWalletActivityTest.register("invite@example.com");
        ScreenOffer offer = MyWalletActivityTest.offers();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = ScreenSocialIncent.PKG_WHATS_APP;
        // A bare PackageInfo under PKG_WHATS_APP is enough for the screen to treat that app as
        // installed. The second test leaves it out to get the install prompt.
        shadowOf(offer.getPackageManager()).installPackage(whatsApp);
        ScreenSocialIncent invite = MyWalletActivityTest.open(offer, R.id.tvInviteFriends, ScreenSocialIncent.class).get();
        View root = invite.getWindow().getDecorView();
        // The expected link ends with referrer=FMR_ followed by the id that register returned, so
        // that id must appear in it verbatim.
        String link = "https://play.google.com/store/apps/details?id=com.winsofttech.freemobilerecharge.ninegame&referrer=FMR_" + id;
        // AppHost.texts joins the visible texts with newlines. Passing it as the failure message
        // prints the whole screen text when the prefix check fails.
        assertTrue(AppHost.texts(root), AppHost.texts(root).startsWith("Invite Friends\nGet Rs 5 x 10 = \n50\n" + link + "\nWhatsApp\nInvite friends on WhatsApp\nRs 5\n"));
        AppRun.screenshot(root, "ScreenSocialIncent");
        invite.findViewById(R.id.tvReferrelLink).performClick();
        Intent opened = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());

        // With conversion on, a locale that writes decimals with a comma still gets the card.
        AppPreferences pref = new AppPreferences(invite);
        // A stored balance of 2.345 with conversion on is shown on the card as 234.5, which is
        // 2.345 × 100. Under a German default locale, the check that the text ends with " 234.5"
        // confirms the card does not use a decimal comma.
        pref.setCurrentBalance("2.345");
        pref.setNeedToConvertAmount(true);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The default locale is global to the JVM, so it is restored in finally even when an
        // assertion fails; otherwise later tests would format numbers with a comma.
        try {
            ((LinearLayout) invite.findViewById(R.id.llShareComponents)).getChildAt(0).performClick();
            assertTrue(((TextView) invite.findViewById(R.id.tvRechargeAmountShare)).getText().toString().endsWith(" 234.5"));
            // Idling the main looper for two seconds runs whatever the click posted. After that
            // the share intent and the cached image are checked.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } finally {
            Locale.setDefault(locale);
        }
        ShadowActivity.IntentForResult share = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(ScreenSocialIncent.INT_WHATS_APP, share.requestCode);
        assertEquals(ScreenSocialIncent.PKG_WHATS_APP, share.intent.getPackage());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        Uri card = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI points into the app's provider authority under cache/, which matches the
        // shareimage.jpg file that is then checked in getCacheDir().
        assertEquals("content://com.winsofttech.freemobilerecharge.ninegame.provider/cache/shareimage.jpg", card.toString());
        assertTrue(new File(invite.getCacheDir(), "shareimage.jpg").length() > 0);
        assertEquals(0, ((LinearLayout) invite.findViewById(R.id.llShareLayout)).getChildCount());
    }

    /** Without the app, WhatsApp and Facebook ask to install it; "Share with Friends" opens the chooser with the share text. */
    @Test
    public void missingAppsAskToInstallAndOthersGetTheChooser() {
        MyWalletActivityTest.register("apps@example.com");
        ScreenOffer offer = MyWalletActivityTest.offers();
        ScreenSocialIncent invite = MyWalletActivityTest.open(offer, R.id.tvInviteFriends, ScreenSocialIncent.class).get();
        LinearLayout rows = invite.findViewById(R.id.llShareComponents);
        // With neither package installed, rows 0 and 1 only show a toast and start nothing, which
        // the null peek confirms before row 2 is clicked.
        rows.getChildAt(0).performClick();
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).performClick();
        assertEquals("Please install Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).peekNextStartedActivity());
        rows.getChildAt(2).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as EXTRA_INTENT, and that intent's text must
        // equal the stored share text unchanged.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new AppPreferences(invite).getString(AppPreferences.shareTextWithLinkKey), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** With no stored link, the screen shortens one once, stores it and shows it; the next visit reuses it. */
    @Test
    public void missingLinkIsShortenedOnceAndStored() {
        String id = MyWalletActivityTest.register("short@example.com");
        ScreenOffer offer = MyWalletActivityTest.offers();
        AppPreferences pref = new AppPreferences(offer);
        // An empty stored link is what makes the screen shorten one. The share text is set to a
        // known prefix so the test can check that the short link is appended to it.
        pref.saveString(AppPreferences.referralLinkKey, "");
        pref.saveString(AppPreferences.shareTextWithLinkKey, "Join me: ");
        // The same checks run on two visits. The shorten.php count stays at 1 on the second visit,
        // so that visit reuses the stored short link instead of requesting a new one.
        for (int visit = 0; visit < 2; visit++) {
            ScreenSocialIncent invite = MyWalletActivityTest.open(offer, R.id.tvInviteFriends, ScreenSocialIncent.class).get();
            TextView shown = invite.findViewById(R.id.tvReferrelLink);
            // A shortened link is recognised by the stub's base URL followed by s/. The wait
            // allows the link to arrive after the screen has opened.
            AppHost.waitFor("the short link", () -> shown.getText().toString().startsWith(server.baseUrl() + "s/"));
            assertEquals(1, server.calls("shorten.php"));
            // The long URL sent for shortening must end with this user's referrer id, so the short
            // link points to their referral.
            assertTrue(server.lastParams("shorten.php").get("url").endsWith("&referrer=" + id));
            assertEquals(shown.getText().toString(), pref.getString(AppPreferences.referralLinkKey));
            assertEquals("Join me: " + shown.getText(), pref.getString(AppPreferences.shareTextWithLinkKey));
        }
    }
}
