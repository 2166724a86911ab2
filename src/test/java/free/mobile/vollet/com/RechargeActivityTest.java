/*
 * Robolectric tests drive the recharge screen end to end against a stub backend. A user is signed
 * in through the offer list, the recharge screen is opened from its drawer, and fields, contact
 * picks and dialog buttons are worked as a user would. Each test checks what the screen shows and
 * what the stub server recorded: balance, spends and the last recharge request. The static
 * homeScreen and home fields are shared state: signIn sets them, and open and the first test read
 * them, so signIn must run before open in each test.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.config.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeActivityTest {

    @Test
    public void rechargeLowersBalanceAndIsListed() throws Exception {
        // AppHost.backend() supplies the stub server whose balance and spend records the
        // assertions read back.
        StubServer server = AppHost.backend();
        String userId = signIn("asha.k@example.com");
        RechargeActivity act = open();
        // The picked "+91 98765-43210" is cleaned to 9876543210, which is the number the
        // confirmation text below expects.
        pickContact(act, "+91 98765-43210");
        // A null number keeps the picked number in the field, and the other three values pass the
        // client checks.
        fill(act, null, "AIRTEL", "Delhi NCR", "20");
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.screenshot(act.getWindow().getDecorView(), "RechargeActivity");
        // The first press is declined: No closes the confirmation without recharging, so the
        // second press must open a fresh confirmation.
        press(act, "Recharge");
        Dialog declined = ShadowDialog.getLatestDialog();
        declined.findViewById(R.id.btnNoButtonClick).performClick();
        assertFalse(declined.isShowing());
        press(act, "Recharge");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("recharge on 9876543210(AIRTEL)"));
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.screenshot(confirm.getWindow().getDecorView(), "RechargeConfirm");
        confirm.findViewById(R.id.btnYesButtonClick).performClick();
        // The request runs off the main thread, so the test waits until a MessageDialog replaces
        // the confirmation as the latest dialog.
        AppHost.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(result.getWindow().getDecorView()).contains("is successful"));
        AppRun.screenshot(result.getWindow().getDecorView(), "RechargeResult");

        // After the 20 Rs recharge, the server balance and the locally stored balance must both
        // read 22, and the spend title must carry the cleaned number.
        assertEquals(22, server.balance(userId), 0.001);
        assertEquals("22", new AppPreferences(act).getCurrentBalance());
        assertTrue(server.spends(userId).getJSONObject(0).getString("title").contains("9876543210"));

        // OK on the result closes the recharge screen; pausing and resuming the offer list then
        // makes it show the new balance as "Rs 22".
        result.findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(act.isFinishing());
        homeScreen.pause().resume();
        assertEquals("Rs 22", ((android.widget.TextView) home.findViewById(R.id.tvWalletAmount)).getText().toString());
    }

    @Test
    public void eachCheckShowsItsMessage() {
        StubServer server = AppHost.backend();
        String userId = signIn("asha.k@example.com");
        int spends = server.spends(userId).length();
        RechargeActivity act = open();
        // Each row holds number, operator, circle, amount and the expected toast, and null picks
        // the spinner placeholder. Each row breaks only one field, so the toast names that field's
        // check. For example, "98765" has five digits and fails the length check, and amounts 9
        // and 43 fall just outside the bounds the two amount messages name.
        String[][] cases = {
                {"", "AIRTEL", "Delhi NCR", "20", "Please provide  Mobile number."},
                {"98765", "AIRTEL", "Delhi NCR", "20", "Please provide valid  Mobile number."},
                {"9876543210", null, "Delhi NCR", "20", "Please select valid operator."},
                {"9876543210", "AIRTEL", null, "20", "Please select valid circle."},
                {"9876543210", "AIRTEL", "Delhi NCR", "", "Please provide Amount."},
                {"9876543210", "AIRTEL", "Delhi NCR", "9", "Recharge amount must be more than 10 Rs."},
                {"9876543210", "AIRTEL", "Delhi NCR", "43", "Recharge amount must be less than 42 Rs"},
        };
        // Every case sets all four fields, so a bad value from one row never carries into the
        // next.
        for (String[] c : cases) {
            fill(act, c[0], c[1], c[2], c[3]);
            press(act, "Recharge");
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            Dialog latest = ShadowDialog.getLatestDialog();
            // A failed check stops at a toast: no dialog owned by this screen may appear, so the
            // confirmation is never reached.
            assertTrue(latest == null || latest.getOwnerActivity() != act);
        }
        // the picker's number is cleaned of +91, spaces, dashes and a leading 0; a short one is refused
        pickContact(act, "098765 43211");
        assertEquals("9876543211", text(act, R.id.etPhoneNumber));
        // "+91 12345" leaves only five digits after cleaning, so the number is refused, the field
        // is emptied and a toast is shown.
        pickContact(act, "+91 12345");
        assertEquals("", text(act, R.id.etPhoneNumber));
        assertEquals("Please provide valid mobile number", ShadowToast.getTextOfLatestToast());
        // the server's refusal is shown as it says
        new AppPreferences(act).setCurrentBalance("100"); // as shown before a spend elsewhere
        // With the shown balance at 100, an amount of 60 passes the client checks, and only the
        // stub server refuses it.
        fill(act, "9876543210", "AIRTEL", "Delhi NCR", "60");
        press(act, "Recharge");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesButtonClick).performClick();
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Insufficient balance"));
        // A refused recharge must not add a spend record.
        assertEquals(spends, server.spends(userId).length());
    }

    @Test
    public void lowBalanceOffersEarnMoney() {
        AppHost.backend();
        // This second user is expected to hold less than 20 Rs, so the screen stops at the
        // low-balance dialog before any confirmation.
        signIn("ravi.p@example.com");
        RechargeActivity act = open();
        fill(act, "9876543210", "JIO", "Mumbai", "10");
        press(act, "Recharge");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Your balance is below 20 Rs"));
        assertTrue(shown.contains("Earn Money"));
        // OK on that dialog closes the recharge screen instead of leaving the user on it.
        dialog.findViewById(R.id.btnOkButtonClick).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void paytmTransferWhenAllowedElseItsMessage() throws Exception {
        StubServer server = AppHost.backend();
        String userId = signIn("asha.k@example.com");
        RechargeActivity act = open();
        // Choosing the transfer option swaps the operator row for the transfer amount row.
        act.findViewById(R.id.rbPaytmTransfer).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.llOperator).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.llPaytmAmount).getVisibility());
        // Operator and amount are null because transfer mode checks its own amount spinner, which
        // is left on its placeholder here.
        fill(act, "9876543210", null, "Delhi NCR", null);
        press(act, "Recharge");
        assertEquals("Please select valid transfer amount.", ShadowToast.getTextOfLatestToast());
        select(act, R.id.spPaytm, "20");
        press(act, "Recharge");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("Paytm Transfer on 9876543210?"));
        confirm.findViewById(R.id.btnYesButtonClick).performClick();
        AppHost.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The stub records the transfer as a recharge flagged is_paytm "1" with the fixed operator
        // value, and charges it like the 20 Rs recharge in the first test.
        assertEquals("1", server.lastRecharge().getString("is_paytm"));
        assertEquals("PAYTM", server.lastRecharge().getString("operator"));
        assertEquals(22, server.balance(userId), 0.001);

        // settings that no longer allow it: back to recharge, with the stored message
        new AppPreferences(act).saveString(AppPreferences.isPaytmAvailable, "0");
        RechargeActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.rg).getVisibility());
        again.findViewById(R.id.rbPaytmTransfer).performClick();
        // The click is undone: recharge stays checked and the operator row stays visible.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rbRecharge)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llOperator).getVisibility());
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Paytm transfer is not available"));
    }

    // ---- helpers ----

    static ActivityController<ScreenOffer> homeScreen;
    static ScreenOffer home;

    /** A returning user starts the app on WiFi (MyWalletActivityTest.register), get_data.php answers, then the offer list stores the balance. */
    static String signIn(String email) {
        // The network is marked as connected WiFi before registering, so the app sees a connection
        // when it starts.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String userId = MyWalletActivityTest.register(email);
        AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
        AppHost.waitFor("app data", () -> pref.getString(AppPreferences.appData) != null);
        // The expected text uses the pattern "0.##", so 22.0 becomes "22" and 42.2 stays "42.2";
        // the wait compares it with the stored balance string.
        String balance = new java.text.DecimalFormat("0.##").format(StubServer.instance().balance(userId));
        homeScreen = Robolectric.buildActivity(ScreenOffer.class).setup();
        home = homeScreen.get();
        AppHost.waitFor("the balance", () -> balance.equals(pref.getCurrentBalance()));
        return userId;
    }

    /** Opens Recharge from the drawer of the offer list. */
    static RechargeActivity open() {
        // Resetting both shadows makes getLatestDialog and getTextOfLatestToast report only what
        // this screen shows, not leftovers from sign-in or an earlier screen.
        ShadowDialog.reset();
        ShadowToast.reset();
        home.openNavigationItems(BaseActivity.NAV_TYPE_RECHARGE_NOW);
        // The drawer item only records a start intent; the screen is then built from that intent
        // and taken through create, start and resume by setup().
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    /** Types the number and amount and picks operator and circle by name; null leaves the placeholder (or the field as it is). */
    static void fill(Activity act, String number, String operator, String circle, String amount) {
        if (number != null) ((EditText) act.findViewById(R.id.etPhoneNumber)).setText(number);
        select(act, R.id.spOperator, operator);
        select(act, R.id.spCircle, circle);
        if (amount != null) ((EditText) act.findViewById(R.id.etTopup)).setText(amount);
    }

    /**
     * Scans every item and keeps the last exact match; a null or absent item leaves position 0,
     * the placeholder.
     */
    static void select(Activity act, int spinnerId, String item) {
        Spinner sp = act.findViewById(spinnerId);
        int at = 0;
        for (int i = 0; item != null && i < sp.getCount(); i++) if (item.equals(sp.getItemAtPosition(i))) at = i;
        sp.setSelection(at);
    }

    /** Clicks the button that shows this label. */
    static void press(Activity act, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so
        // several views may match; the last match in tree order is clicked.
        act.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    static String text(Activity act, int id) {
        // The id must belong to an EditText, otherwise the cast throws ClassCastException.
        return ((EditText) act.findViewById(id)).getText().toString();
    }

    /** Answers the contact picker as the system would: a content Uri of the picked phone row. */
    static void pickContact(RechargeActivity act, String number) {
        // The contact button must start an ACTION_PICK for result, and that same request is then
        // answered with RESULT_OK.
        act.findViewById(R.id.btn_contact).performClick();
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The number is set before the provider is registered and the result delivered, because
        // the screen queries the provider while handling the result.
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
    }

    /** The phone's contacts as the picker's result Uri reads them: one data row with its number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can set it before the provider instance exists; every query returns
         * whatever it holds at that moment.
         */
        static String number;

        public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection, selection and order, and always returns one row whose data1
         * column holds the number, or null if none was set.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            c.addRow(new Object[]{number});
            return c;
        }
        public String getType(Uri uri) { return "vnd.android.cursor.item/phone_v2"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
