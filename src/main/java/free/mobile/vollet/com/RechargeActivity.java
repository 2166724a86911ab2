/*
 * Collects a phone number, operator, circle and amount for a mobile recharge, or a Paytm transfer
 * when that radio option is chosen, checks them against the cached balance and posts the request
 * to the server. onCreate fills the operator and circle spinners from AppPreferences, and the
 * radio group switches between the two input modes through showFilter. A recharge click runs
 * isValidRecharge and shows a ConfirmDialog, whose yes listener starts RechargeTask; the task
 * posts the form off the UI thread, stores the returned balance and shows the outcome. The maps
 * listOperatorCode and listOperatorSite, built in fillSpinner, are shared by validation, the
 * confirm step and the plan-site launch. Plan amounts chosen elsewhere arrive as
 * ACTION_PLAN_SELECTION broadcasts, which fill the amount field while the receiver is registered
 * between onCreate and onDestroy.
 */
package free.mobile.vollet.com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
    /**
     * Action string that plan broadcasts must carry; registerReceiver filters on it, and a sender
     * with an "amount" extra fills etTopup.
     */
    public static String ACTION_PLAN_SELECTION = "action_plan_selection";
    /**
     * Confirmation dialog built in displayRechrageDialog; the yes listener dismisses it before
     * starting the request.
     */
    ConfirmDialog customDialog;
    BaseDialog customRateDialog;
    EditText etMobile;
    EditText etTopup;
    ActionBar mActionBar;
    private Toolbar mToolbar;
    /**
     * Minimum balance, held as a string, needed before a normal recharge; onCreate reads it and
     * defaults it to "20", and checkAmount parses it as a double.
     */
    String minBalanceToRecharge;
    ProgressDialog pd;
    AppPreferences sharedPref;
    Spinner spCircle;
    Spinner spOperator;
    Spinner spPaytm;
    boolean isRateYesBtnClick = false;
    /**
     * Operator display name to operator code, filled in fillSpinner; the "Select operator"
     * placeholder maps to "-1", which validation rejects.
     */
    HashMap<String, String> listOperatorCode = new HashMap<>();
    /**
     * Operator code, not name, to plan-site URL; only openPlanScreen reads it.
     */
    HashMap<String, String> listOperatorSite = new HashMap<>();

    /**
     * Runs when the user confirms, and re-reads every input from the views rather than reusing the
     * values checked in onRechargeBtnClick, so the request reflects the fields at confirm time.
     */
    class YesButtonClickListener implements OnClickListener {
        YesButtonClickListener() {
        }

        public void onClick(View v) {
            if (RechargeActivity.this.customDialog != null && RechargeActivity.this.customDialog.isShowing()) {
                RechargeActivity.this.customDialog.dismiss();
            }
            String operator_code = RechargeActivity.this.listOperatorCode.get(RechargeActivity.this.spOperator.getSelectedItem());
            String mobile = RechargeActivity.this.etMobile.getText().toString().trim();
            String amount = RechargeActivity.this.etTopup.getText().toString().trim();
            String circle = "";
            // Position 0 is the "Select Circle" placeholder, so the circle code stays empty unless
            // a real circle is chosen.
            if (RechargeActivity.this.spCircle.getSelectedItemPosition() != 0) {
                circle = RechargeActivity.this.sharedPref.getJsonValue(RechargeActivity.this, String.valueOf(RechargeActivity.this.spCircle.getSelectedItem()), "circleList");
            }
            // In Paytm mode the operator is forced to "PAYTM" and the amount comes from spPaytm,
            // not etTopup, and the balance check is repeated here. Example: spinner item "100"
            // with balance "80.5" gives 100 > 80.5 and stops with the alert.
            if (RechargeActivity.this.isPaytmSelected()) {
                operator_code = "PAYTM";
                if (RechargeActivity.this.spPaytm.getSelectedItemPosition() == 0) {
                    RechargeActivity.this.displayAlertMessage("Please select valid transfer amount.");
                    return;
                }
                try {
                    String currentBalance = RechargeActivity.this.sharedPref.getCurrentBalance();
                    amount = (String) RechargeActivity.this.spPaytm.getSelectedItem();
                    if (Integer.parseInt(amount) > Float.parseFloat(currentBalance)) {
                        RechargeActivity.this.displayAlertMessage("Transfer amount must be less than " + currentBalance + " Rs");
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    RechargeActivity.this.displayAlertMessage("Please enter valid transfer amount");
                    return;
                }
            }
            // For a normal recharge the amount was already validated by isValidRecharge; an empty
            // amount sends nothing.
            if (!AppUtils.isNullOrNullString(amount)) {
                new RechargeTask(mobile, amount, operator_code, circle).execute();
            }
        }
    }

    class RateYesClickListener implements OnClickListener {
        RateYesClickListener() {
        }

        /**
         * Dismisses the rating dialog, hands off to BaseActivity.onRateUsCall, records the click
         * in isRateYesBtnClick and closes the screen.
         */
        public void onClick(View v) {
            if (RechargeActivity.this.customRateDialog != null && RechargeActivity.this.customRateDialog.isShowing()) {
                RechargeActivity.this.customRateDialog.dismiss();
            }
            BaseActivity.onRateUsCall(RechargeActivity.this);
            RechargeActivity.this.isRateYesBtnClick = true;
            RechargeActivity.this.finish();
        }
    }

    class RateNoClickListener implements OnClickListener {
        RateNoClickListener() {
        }

        /**
         * Closes the rating dialog and the screen without rating; finish still reports RESULT_OK.
         */
        public void onClick(View v) {
            if (RechargeActivity.this.customRateDialog != null && RechargeActivity.this.customRateDialog.isShowing()) {
                RechargeActivity.this.customRateDialog.dismiss();
            }
            RechargeActivity.this.finish();
        }
    }

    /**
     * Sends one recharge request. onPreExecute and onPostExecute work on views on the UI thread,
     * while doInBackground only builds and posts the form.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        String amount;
        String circle;
        /**
         * Text shown on failure. It is replaced by the invalid-user text or by the server's
         * message, and on success it holds the server's confirmation text.
         */
        String errorMessage = "We are under maintenance. Please try again later.";
        String mobileNumber;
        String operatorCode;
        /**
         * Set in onPreExecute from the operator spinner, or to "PAYTM", because the constructor
         * does not receive it.
         */
        String operatorName;

        public RechargeTask(String mobile, String amount, String operator_code, String circle) {
            this.mobileNumber = mobile;
            this.amount = amount;
            this.operatorCode = operator_code;
            this.circle = circle;
        }

        protected Boolean doInBackground(String... params) {
            boolean status = false;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // Time of the request on the device clock, formatted as day, three-letter month, year
            // and 24-hour time.
            String rechargeDatetime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
            nameValuePairs.add(new BasicNameValuePair("user_id", RechargeActivity.this.sharedPref.getString(AppPreferences.userIdKey)));
            nameValuePairs.add(new BasicNameValuePair("operator", this.operatorCode));
            nameValuePairs.add(new BasicNameValuePair("amount", this.amount));
            nameValuePairs.add(new BasicNameValuePair("servicenumber", this.mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("operatorName", this.operatorName));
            nameValuePairs.add(new BasicNameValuePair("recharge_date_time", rechargeDatetime));
            nameValuePairs.add(new BasicNameValuePair("circle", this.circle));
            // Tells the server which mode the radio group is in at send time; the mode is read
            // again here rather than captured at construction.
            nameValuePairs.add(new BasicNameValuePair("is_paytm", RechargeActivity.this.isPaytmSelected() ? "1" : "0"));
            String response = AppUtils.postForm("mobile_recharge_new.php", nameValuePairs, RechargeActivity.this);
            // Only a non-empty body without the invalid-user text is parsed. A null or empty body
            // leaves status false, so the default message is shown.
            if (response != null && !response.equals("") && !response.contains(RechargeActivity.this.getResources().getString(R.string.txt_InvalidUser))) {
                status = parseResponse(response);
            } else if (response != null && response.contains(RechargeActivity.this.getResources().getString(R.string.txt_InvalidUser))) {
                this.errorMessage = RechargeActivity.this.getResources().getString(R.string.txt_InvalidUserMessage);
            }
            return status;
        }

        protected void onPreExecute() {
            // Marks the activity as busy and shows a non-cancelable progress dialog, which stays
            // up until onPostExecute dismisses it.
            RechargeActivity.this.isDataGetting = true;
            this.operatorName = RechargeActivity.this.spOperator.getSelectedItem().toString();
            if (RechargeActivity.this.isPaytmSelected()) {
                this.operatorName = "PAYTM";
            }
            RechargeActivity.this.progressDialog = new ProgressDialog(RechargeActivity.this);
            RechargeActivity.this.progressDialog.setMessage("Please wait...\nRecharge is in progress.");
            RechargeActivity.this.progressDialog.setCancelable(false);
            RechargeActivity.this.progressDialog.show();
        }

        protected void onPostExecute(Boolean status) {
            // On success the progress dialog closes and a non-cancelable message dialog shows the
            // server's text; its OK button leaves through BaseActivity.redirectToActivity.
            if (status) {
                RechargeActivity.this.progressDialog.dismiss();

                Dialog dialog = new MessageDialog(RechargeActivity.this,  errorMessage ,false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BaseActivity.redirectToActivity(RechargeActivity.this,null,-1,true,true);
                    }
                },"OK");
                dialog.setCancelable(false);
                dialog.show();

            } else {
                // The error dialog is shown before the progress dialog is dismissed; errorMessage
                // holds whatever text doInBackground or parseResponse left in it.
                AppUtils.showDialog(this.errorMessage, RechargeActivity.this,false);
                RechargeActivity.this.progressDialog.dismiss();
            }
        }

        /**
         * Success needs "result" equal to "true" and a readable "u_current_amount"; a missing key
         * makes getString throw and the method return false. On failure "message" takes precedence
         * over "errorMsg", and with neither key the default text stays.
         */
        private boolean parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result") != null && jsonObject.getString("result").equals("true")) {
                    this.errorMessage = jsonObject.getString("message");
                    String amount = jsonObject.getString("u_current_amount");
                    // An empty balance leaves the stored balance unchanged, while the request
                    // still counts as successful.
                    if (!(amount == null || amount.equals(""))) {
                        RechargeActivity.this.sharedPref.setCurrentBalance(amount);
                    }
                    return true;
                } else if (jsonObject.has("message")) {
                    this.errorMessage = jsonObject.getString("message");
                } else if (jsonObject.has("errorMsg")) {
                    this.errorMessage = jsonObject.getString("errorMsg");
                }
                return false;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    int PICK_CONTACT = 10;
    String errorMobileNumberTxtMsg = "Please provide mobile number";
    String errorProviceMobileNumberTxtMsg = "Please provide valid mobile number";
    OnClickListener onRateYesClick = new RateYesClickListener();
    OnClickListener onRateNoClick = new RateNoClickListener();
    /**
     * Fills the amount field from a plan-selection broadcast. Blank amounts are ignored, and a
     * null "amount" value throws on trim and is caught, which leaves the field as it was.
     */
    BroadcastReceiver planSelectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("amount")) {
                    String text = bundle.getString("amount");
                    if (!TextUtils.isEmpty(text.trim())) {
                        RechargeActivity.this.etTopup.setText(text.trim());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener onYesBtnClick = new YesButtonClickListener();

    /**
     * The mode is read from the radio button on each call, so every check sees the current choice.
     */
    private boolean isPaytmSelected() {
        return ((RadioButton) findViewById(R.id.rbPaytmTransfer)).isChecked();
    }

    private void initializeComponents() {
        this.spPaytm = (Spinner) findViewById(R.id.spPaytm);
        AppUtils.setupActionBar(this, this.mActionBar, "Recharge");
        this.etMobile = (EditText) findViewById(R.id.etPhoneNumber);
        this.etTopup = (EditText) findViewById(R.id.etTopup);
        this.etMobile.requestFocus();
        // sharedPref is created here and must exist before fillSpinner runs and before onCreate
        // reads minBalanceToRecharge.
        this.sharedPref = new AppPreferences(this);
        fillSpinner();
    }

    /**
     * Builds the spinners from three comma-separated preference lists matched by index. Example:
     * names "B,A", codes "2,1" and sites "sb,sa" give listOperatorCode B→2, A→1 and
     * listOperatorSite 2→sb, 1→sa, and sorting makes the display order "Select operator", "A",
     * "B". The code and site lists need at least as many entries as the name list.
     */
    private void fillSpinner() {
        ArrayList<String> circleCollection = this.sharedPref.getJsonKeys(this, "circleList");
        circleCollection.add(0, "Select Circle");
        String[] operatorArray = this.sharedPref.getProviderNameList().split(",");
        String[] operatorCodeArray = this.sharedPref.getProviderCodeList().split(",");
        String[] operatorSiteArray = this.sharedPref.getString(AppPreferences.providerPlanSiteList).split(",");
        ArrayList<String> operatorCollection = new ArrayList();
        for (int i = 0; i < operatorArray.length; i++) {
            operatorCollection.add(operatorArray[i]);
            this.listOperatorCode.put(operatorArray[i], operatorCodeArray[i]);
            this.listOperatorSite.put(operatorCodeArray[i], operatorSiteArray[i]);
        }
        // Sorting runs before the placeholder is inserted, so the placeholder stays at position 0,
        // which the operator and circle checks rely on.
        Collections.sort(operatorCollection);
        operatorCollection.add(0, "Select operator");
        this.listOperatorCode.put(operatorCollection.get(0), "-1");
        this.spCircle = (Spinner) findViewById(R.id.spCircle);
        this.spOperator = (Spinner) findViewById(R.id.spOperator);
        if (operatorArray != null && operatorArray.length > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_, operatorCollection);
            dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            this.spOperator.setAdapter(dataAdapter);
        }
        if (circleCollection != null && circleCollection.size() > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item_, circleCollection);
            dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            this.spCircle.setAdapter(dataAdapter);
        }
        AppUtils.setSpinnerHeight(this, this.spCircle);
        AppUtils.setSpinnerHeight(this, this.spOperator);
        // A stored payment message replaces the note text; an empty one keeps the layout's own
        // text.
        String paymentErrorMessage = this.sharedPref.getPaymentErrorMessage();
        if (!TextUtils.isEmpty(paymentErrorMessage)) {
            ((TextView) findViewById(R.id.tvNoteMsg)).setText(paymentErrorMessage);
        }
    }

    /**
     * Sets up the screen in order: layout and toolbar, then components and preferences, then the
     * balance floor, ads, broadcast receiver, mode listener and plan button, and last showFilter
     * so the inputs match the initial radio state.
     */
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.enableWindowFeature(this);
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.recharge_screen);
        updateWindow();
        this.mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (this.mToolbar != null) {
            setSupportActionBar(this.mToolbar);
        }
        this.mActionBar = getSupportActionBar();
        initializeComponents();
        this.minBalanceToRecharge = this.sharedPref.getString(AppPreferences.minBalanceToRechargeKey);
        // A missing or empty setting falls back to a floor of 20.
        if (this.minBalanceToRecharge == null || (this.minBalanceToRecharge != null && this.minBalanceToRecharge.equals(""))) {
            this.minBalanceToRecharge = "20";
        }
        loadAds(this);
        AppUtils.hideKeyboard(this);
        registerReceiver();
        this.sharedPref = new AppPreferences(this);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        // Choosing Paytm while preferences disallow it calls showPaytmErrorMessage, which checks
        // rbRecharge; that change fires this listener again with recharge selected, and that pass
        // runs showFilter.
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!RechargeActivity.this.sharedPref.canUsePaytm() && RechargeActivity.this.isPaytmSelected()) {
                    RechargeActivity.this.showPaytmErrorMessage();
                } else {
                    RechargeActivity.this.showFilter();
                }
            }
        });
        // When Paytm is not allowed the whole radio group is hidden, which leaves only normal
        // recharge mode.
        if (!this.sharedPref.canUsePaytm()) {
            rg.setVisibility(View.GONE);
        }
        // The plan button appears only when showPlans is exactly 1.
        if (this.sharedPref.getInt(AppPreferences.showPlans) == 1) {
            findViewById(R.id.btnPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnPlan).setVisibility(View.GONE);
        }
        showFilter();
    }

    /**
     * Opens the confirmation only when every check passes, and first dismisses any older
     * confirmation that is still showing, so only one is on screen.
     */
    public void onRechargeBtnClick(View v) {
        AppUtils.hideKeyboard(this);
        String operator_code = this.listOperatorCode.get(this.spOperator.getSelectedItem());
        String circleCode = "";
        if (this.spCircle.getSelectedItemPosition() != 0) {
            circleCode = this.sharedPref.getJsonValue(this, String.valueOf(this.spCircle.getSelectedItem()), "circleList");
        }
        String mobile = this.etMobile.getText().toString().trim();
        boolean isValid = isValidRecharge(mobile, this.etTopup.getText().toString().trim(), operator_code, circleCode);
        if (isValid) {
            if (this.customDialog != null && this.customDialog.isShowing()) {
                this.customDialog.dismiss();
            }
            displayRechrageDialog(mobile);
        }
    }

    private void displayRechrageDialog(String mobileNumber) {
        String dialogText = "Are you sure you want to recharge on " + mobileNumber + "(" + this.spOperator.getSelectedItem().toString() + ")?";
        if (isPaytmSelected()) {
            dialogText = "Are you sure you want to Paytm Transfer on " + mobileNumber + "?";
        }
        this.customDialog = new ConfirmDialog(this, dialogText, this.onYesBtnClick);
        this.customDialog.setCancelable(false);
        this.customDialog.show();
    }

    public void onCancelBtnClick(View v) {
        finish();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: mobile present, at
     * least 10 characters, operator not the "-1" placeholder, circle chosen, then the amount. In
     * Paytm mode the operator is replaced by "PAYTM", so the operator check never blocks it, but
     * the circle is still required.
     */
    private boolean isValidRecharge(String mobileNumber, String amount, String operator_code, String circle) {
        String currentBalance = this.sharedPref.getCurrentBalance();
        if (isPaytmSelected()) {
            operator_code = "PAYTM";
        }
        String errorMessage = "";
        if (AppUtils.isNullOrNullString(mobileNumber)) {
            if (isPaytmSelected()) {
                errorMessage = "Paytm";
            }
            displayAlertMessage("Please provide " + errorMessage + " Mobile number.");
            return false;
        } else if (mobileNumber.length() < 10) {
            if (isPaytmSelected()) {
                errorMessage = "Paytm";
            }
            displayAlertMessage("Please provide valid " + errorMessage + " Mobile number.");
            return false;
        } else if (operator_code != null && operator_code.equals("-1")) {
            displayAlertMessage("Please select valid operator.");
            return false;
        } else if (TextUtils.isEmpty(circle)) {
            displayAlertMessage("Please select valid circle.");
            return false;
        } else if (isPaytmSelected()) {
            if (this.spPaytm.getSelectedItemPosition() == 0) {
                displayAlertMessage("Please select valid transfer amount.");
                return false;
            }
            try {
                String paytmAmount = (String) this.spPaytm.getSelectedItem();
                if (Integer.parseInt(paytmAmount) <= Float.parseFloat(currentBalance)) {
                    return true;
                }
                displayAlertMessage("Transfer amount must be less than " + currentBalance + " Rs");
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                displayAlertMessage("Please enter valid transfer amount");
                return false;
            }
        } else if (isPaytmSelected() || !AppUtils.isNullOrNullString(amount)) {
            // For a normal recharge the amount must be at least 10, the balance must reach
            // minBalanceToRecharge (checkAmount may show its own dialog), and the amount may not
            // exceed the balance. Example: "5" fails the first test, and "30" with balance "25"
            // fails the last.
            if (!isPaytmSelected()) {
                if (Integer.parseInt(amount) < 10) {
                    displayAlertMessage("Recharge amount must be more than 10 Rs.");
                    return false;
                } else if (!checkAmount()) {
                    return false;
                } else {
                    if (Integer.parseInt(amount) > Float.parseFloat(currentBalance)) {
                        displayAlertMessage("Recharge amount must be less than " + currentBalance + " Rs");
                        return false;
                    }
                }
            }
            return true;
        } else {
            displayAlertMessage("Please provide Amount.");
            return false;
        }
    }

    private void displayAlertMessage(String message) {
        AppUtils.showToastDuration(this, message, false);
    }

    /**
     * Returns true for any string of 10 or more characters; a null, empty or shorter string shows
     * a toast and returns false.
     */
    private boolean isValidNumber(String mobileNumber) {
        if (mobileNumber == null || mobileNumber.equals("")) {
            displayAlertMessage(this.errorMobileNumberTxtMsg);
            return false;
        } else if (mobileNumber.length() >= 10) {
            return true;
        } else {
            displayAlertMessage(this.errorProviceMobileNumberTxtMsg);
            return false;
        }
    }

    public void onContactBtnClick(View v) {
        openContactList();
    }

    /**
     * Opens the system picker limited to phone entries; the result returns to onActivityResult
     * under PICK_CONTACT.
     */
    private void openContactList() {
        Intent intent = new Intent("android.intent.action.PICK", Uri.parse("content://contacts"));
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, this.PICK_CONTACT);
    }

    public void finish() {
        // Every way of leaving this screen reports OK with the launching intent.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Reads the "data1" column of the picked entry, which holds the number for phone rows, then
     * normalises it. Example: "+91 12345-67890" becomes "1234567890", and "01234567890" loses its
     * leading 0. The field is cleared first, so a rejected pick leaves it empty.
     */
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == this.PICK_CONTACT && resultCode == RESULT_OK) {
            this.etMobile.setText("");
            Uri contactUri = data.getData();
            String[] projection = new String[]{"data1"};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            String number = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
            if (cursor != null)
                cursor.close();
            if (number == null || number.equals("")) {
                displayAlertMessage(this.errorMobileNumberTxtMsg);
                return;
            }
            // "+91", spaces and dashes are removed before the leading zero is stripped, so a
            // number written as "+91 0…" loses both prefixes.
            number = number.replace("+91", "").replace(" ", "").replace("-", "");
            if (number.startsWith("0")) {
                number = number.substring(1);
            }
            if (!isValidNumber(number)) {
                displayAlertMessage(this.errorProviceMobileNumberTxtMsg);
                return;
            }
            if (number.length() < 10) {
                displayAlertMessage(this.errorProviceMobileNumberTxtMsg);
            } else if (AppUtils.isValidMobileNumber(number)) {
                this.etMobile.setText(number);
            } else {
                displayAlertMessage(this.errorProviceMobileNumberTxtMsg);
            }
        }
    }

    /**
     * Unregisters planSelectReceiver; an exception, such as when registration had failed, is
     * printed and ignored.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Any Exception or Error during registration is dropped without a trace, and plan broadcasts
     * then never reach etTopup.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PLAN_SELECTION);
            registerReceiver(this.planSelectReceiver, filter);
        } catch (Exception e) {
        } catch (Error e2) {
        }
    }

    private void unregisterReceiver() {
        try {
            unregisterReceiver(this.planSelectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlanBtnClick(View v) {
        openPlanScreen();
    }

    /**
     * Repeats the mobile, operator and circle checks of isValidRecharge without the amount, then
     * opens the operator's plan site in a viewer. opcode comes from the "operatorList" lookup by
     * name, not from listOperatorCode, and is passed on only in the fallback.
     */
    private void openPlanScreen() {
        AppUtils.hideKeyboard(this);
        String operator_code = this.listOperatorCode.get(this.spOperator.getSelectedItem());
        String opcode = "";
        if (!TextUtils.isEmpty(operator_code) && !operator_code.equals("-1")) {
            opcode = this.sharedPref.getJsonValue(this, String.valueOf(this.spOperator.getSelectedItem()), "operatorList");
        }
        String circleCode = "";
        if (this.spCircle.getSelectedItemPosition() != 0) {
            circleCode = this.sharedPref.getJsonValue(this, String.valueOf(this.spCircle.getSelectedItem()), "circleList");
        }
        String mobile = this.etMobile.getText().toString().trim();
        if (mobile == null || mobile.equals("")) {
            displayAlertMessage("Please provide mobile number.");
            return;
        } else if (mobile.length() < 10) {
            displayAlertMessage("Please provide valid mobile number.");
            return;
        } else if (operator_code != null && operator_code.equals("-1")) {
            displayAlertMessage("Please select valid operator.");
            return;
        } else if (TextUtils.isEmpty(circleCode)) {
            displayAlertMessage("Please select valid circle.");
            return;
        } else {
            try {
                // A missing site gives null, which Uri.parse rejects with an exception; that
                // exception and a missing viewer both end in the catch below.
                String site = this.listOperatorSite.get(operator_code);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(site));
                startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // No usable plan site for this operator: fall back to the in-app plan list
                Intent intentPlan = new Intent(this, ScreenPlanDisplay.class);
                Bundle b = new Bundle();
                b.putBoolean("isDataCard", false);
                b.putString("ARG_TYPE", "MOB");
                b.putString("ARG_NUMBER", mobile);
                b.putString("ARG_OPERATOR_CODE", opcode);
                b.putString("ARG_CIRCLE_CODE", circleCode);
                intentPlan.putExtras(b);
                startActivityForResult(intentPlan, 1000);
                return;
            }
        }
    }

    private void startInterstitialAdLoading() {
    }

    /**
     * Passes when no balance is stored or when the balance reaches the floor. Example: floor "20"
     * with balance "15" shows the dialog and returns false, while balance "20" returns true.
     */
    private boolean checkAmount() {
        String currentBalance = this.sharedPref.getCurrentBalance();
        double minAmount = Double.parseDouble(this.minBalanceToRecharge);
        if (currentBalance == null || Double.parseDouble(currentBalance) >= minAmount) {
            startInterstitialAdLoading();
            return true;
        }
        // The dialog's "Earn Money" button opens the offer wall through ScreenOffer.Instance when
        // it exists, then closes this screen through act, which onCreate set to this activity.
        Dialog dialog = new MessageDialog(this, "Your balance is below " + this.minBalanceToRecharge + " " + getLABLE_AMOUNT(this) + ". It should be minimum " + this.minBalanceToRecharge + " " + getLABLE_AMOUNT(this) + "to recharge.", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ScreenOffer.Instance!=null){
                    ScreenOffer.Instance.openAyetOfferwall();
                }
                act.finish();
            }
        }, "Earn Money");

        dialog.setCancelable(true);
        dialog.show();


        return false;
    }

    /**
     * The toolbar's home arrow closes the screen through the overridden finish, so it also reports
     * RESULT_OK.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the inputs that match the radio choice: Paytm mode hides the contact button, the note
     * and the operator and recharge-amount rows, and shows the Paytm amount spinner.
     */
    private void showFilter() {
        TextView title = (TextView) findViewById(R.id.tvPhoneNumber);
        if (isPaytmSelected()) {
            findViewById(R.id.btn_contact).setVisibility(View.GONE);
            title.setText("Paytm Mobile Number");
            findViewById(R.id.tvNoteMsg).setVisibility(View.GONE);
            findViewById(R.id.llOperator).setVisibility(View.GONE);
            findViewById(R.id.llRechargeAmount).setVisibility(View.GONE);
            findViewById(R.id.llPaytmAmount).setVisibility(View.VISIBLE);
            String[] paytmAmountArray = this.sharedPref.getString(AppPreferences.paytmAmountList).split(",");
            // The adapter is rebuilt each time Paytm mode is shown, so the selection returns to
            // position 0. The first entry of paytmAmountList therefore
            // acts as a placeholder that validation rejects.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, paytmAmountArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spPaytm.setAdapter(dataAdapter);
            return;
        }
        // Recharge mode restores those rows and the title; spPaytm keeps its adapter while it is
        // hidden.
        findViewById(R.id.btn_contact).setVisibility(View.VISIBLE);
        findViewById(R.id.llOperator).setVisibility(View.VISIBLE);
        findViewById(R.id.llRechargeAmount).setVisibility(View.VISIBLE);
        findViewById(R.id.llPaytmAmount).setVisibility(View.GONE);
        findViewById(R.id.tvNoteMsg).setVisibility(View.VISIBLE);
        title.setText("Phone Number");
    }

    /**
     * Switches the radio choice back to recharge first, then shows the stored Paytm message if
     * there is one; without a message only the switch happens.
     */
    private void showPaytmErrorMessage() {
        ((RadioButton) findViewById(R.id.rbRecharge)).setChecked(true);
        String message = this.sharedPref.getString(AppPreferences.paytmErrorMsg);
        if (!AppUtils.isNullOrNullString(message)) {
            AppUtils.showDialog(message,this,false);
        }
    }
}
