/*
 * Shows a row of daily check-in rewards and lets the user claim today's reward. On create it draws
 * from the camp details reply cached in CheckInPreferences, or fetches that reply when nothing is
 * cached; both routes go through onSuccess with CODE_LOW, which caches the reply, parses it into
 * CampDetails and builds one row per day. Pressing the button opens TransferCreditsDialog and, two
 * seconds later, posts the check-in request with CODE_HIGH. A successful reply broadcasts the new
 * balances, marks the day, advances lastCount, rewrites the cache, schedules the alarm and lets
 * the dialog run its progress animation. The request code passed to HttpPoster is how each
 * callback tells the two requests apart.
 */
package com.app.arcinfoway.checkin.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.Ui.CustomView.CheckInViewFull;
import com.app.arcinfoway.checkin.network.HttpPoster;
import com.app.arcinfoway.checkin.scheduling.AlarmReceiverHandler;
import com.app.arcinfoway.checkin.scheduling.CheckInPreferences;
import com.app.arcinfoway.checkin.util.CheckInUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckInActivity extends AppCompatActivity implements HttpPoster.ResponseCallback {
    /**
     * Action of the broadcast sent after a successful check-in, carrying the extras app_pkg_name,
     * current_bal and total_bal.
     */
    public static final String ACTION_CHECK_IN_UPDATE_AMOUNT = "check_in_updateAmount";
    private LinearLayout llDays;
    private Button btnCheckIn;
    private CheckInPreferences sharedPreferenceManagerFIle;
    /**
     * Dialog for the check-in in progress; onFail dismisses it and onDestroy clears it from the
     * dialog's static instance.
     */
    TransferCreditsDialog dialogTransferCredits = null;
    /**
     * Set only after a successful check-in reply; showCongratulations returns early while this is
     * false.
     */
    public boolean isCheckInForTheDay = false;
    /**
     * Filled only when the button is disabled, with the amount for the next day, and shown as a
     * message when the user presses back.
     */
    String checkInMsg = null;
    public static String ACTION_ADS_OPEN= "action_checkin_ads_open",ACTION_ADS_LOAD = "action_checkin_ads_load",
            ACTION_ADS_CLICK="action_checkin_ads_click",ACTION_ADS_FAIL = "action_checkin_ads_fail";

    /**
     * Values kept from the camp details reply. checkInAmount holds the day amounts separated by
     * '#', and lastCount is the number of days already claimed: rows with an index below it are
     * drawn as checked.
     */
    public static class CampDetails implements Serializable
    {
        public String campImgLink;
        public boolean btnEnable;
        public String checkInAmount;
        /**
         * Wrapped back to 0 once it reaches the number of days, so it can be used directly as an
         * index into the split amounts.
         */
        public int lastCount;
        public String currentTime;// day-month
        public boolean needToDownloadApp1;
        public String downloadViewTag;
        public String msgDownloadApp;
    }

    CampDetails campPrm;

    @Override
    public void onBackPressed() {

        // A message exists only after the button has been disabled, so a back press before that
        // shows nothing.
        if (!TextUtils.isEmpty(checkInMsg))
            com.app.arcinfoway.checkin.Ui.CustomView.MessageHelper.show(this,
                    checkInMsg,false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        // Runs after setContentView because it looks up the bottom spacer view in the inflated
        // layout.
        updateWindow();
        RelativeLayout activity_check_in1=(RelativeLayout)findViewById(R.id.activity_check_in1);
        int statusBarHeight= CheckInUtils.getStatusBarHeight(this);
        // The window may draw under the status bar (see updateWindow), so the root view is pushed
        // down by the status bar height.
        activity_check_in1.setPadding(0,statusBarHeight,0,0);

        final String packageName = getPackageName();

        AlarmReceiverHandler.cancelNotification(this);
        llDays = (LinearLayout) findViewById(R.id.llDays);
        sharedPreferenceManagerFIle = new CheckInPreferences(this);
        btnCheckIn = (Button) findViewById(R.id.btnCheckIn);

        // The dialog is shown at once, while the request itself is posted on the main thread two
        // seconds later.
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send request to server to update value for the day
                dialogTransferCredits = new TransferCreditsDialog(CheckInActivity.this, campPrm);
                dialogTransferCredits.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String userId = CheckInUtils.getUserId(CheckInActivity.this);
                        String url = getResources().getString(R.string.txt_BASE_URL) + "check_in_newV1.php";
                        // Fills the USER_ID and PKG_NAME placeholders in the URL; if the base URL
                        // lacks them, replace leaves the URL unchanged.
                        url = url.replace("USER_ID", userId).replace("PKG_NAME", packageName);

                        HttpPoster httpPoster = new HttpPoster(CheckInActivity.this);
                        httpPoster.setUserId(userId);
                        httpPoster.send(url, HttpPoster.CODE_HIGH, CheckInActivity.this);
                    }
                }, 2000);
            }
        });

        String url = getResources().getString(R.string.txt_BASE_URL) + "get_camp_details_newV1.php";

        String userId = CheckInUtils.getUserId(this);
        String response = sharedPreferenceManagerFIle.getString(CheckInPreferences.campResponseKey);
        // With no cached reply the server is asked; otherwise the cached reply goes through the
        // same onSuccess path, which writes it back unchanged and draws from it.
        if (TextUtils.isEmpty(response)) {
            HttpPoster httpPoster = new HttpPoster(this);
            httpPoster.setUserId(userId);
            httpPoster.send(url, HttpPoster.CODE_LOW, this);
        } else {
            onSuccess(HttpPoster.CODE_LOW, response);
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog's static instance would otherwise keep this destroyed screen.
        if (TransferCreditsDialog.instance == dialogTransferCredits)
            TransferCreditsDialog.instance = null;
        super.onDestroy();
    }

    @Override
    public void onStartLoading(int codeType) {
        if (codeType == HttpPoster.CODE_LOW) {

        } else if (codeType == HttpPoster.CODE_HIGH) {
            // The click handler has already opened a dialog before the request starts, so a second
            // one is not stacked on top.
            if (dialogTransferCredits != null && dialogTransferCredits.isShowing()) {
                return;
            }
            dialogTransferCredits = new TransferCreditsDialog(this, campPrm);
            dialogTransferCredits.show();
        }
    }

    @Override
    public void onProgress(int codeType, int progress) {
        if (codeType == HttpPoster.CODE_LOW) {
        } else if (codeType == HttpPoster.CODE_HIGH) {
        }
    }

    @Override
    public void onSuccess(int codeType, String response) {
        if (codeType == HttpPoster.CODE_LOW) {
            // Cached before parsing; parseCampResponse removes the entry again when parsing yields
            // no details.
            sharedPreferenceManagerFIle.putString(CheckInPreferences.campResponseKey, response);
            parseCampResponse(response);
        } else if (codeType == HttpPoster.CODE_HIGH) {
            // A refused or unreadable reply ends like a failed request: no day is flagged.
            if (!parseCheckInResponse(response)) {
                onFail(codeType, response);
                return;
            }
            // Must be set before showCongratulations, which does nothing while the flag is false.
            isCheckInForTheDay = true;
            if (dialogTransferCredits != null) {

                dialogTransferCredits.showCongratulations(null);
            }
        }
    }

    @Override
    public void onFail(int codeType, String reason) {
        // Any failure of either request closes the dialog, if one was opened.
        if (dialogTransferCredits != null)
            dialogTransferCredits.dismiss();
    }

    /**
     * Builds one row per amount and marks the first lastCount rows as claimed. For example,
     * "10#20#30" with lastCount 1 gives Day1 checked and Day2 and Day3 unchecked. It then sets the
     * button state and splits currentTime on '-' into the day and month labels, for example
     * "05-03" into "05" and "03".
     */
    private void addDays() {
        llDays.removeAllViews();
        String[] strCheckInArray = campPrm.checkInAmount.split("#");
        int lastCount = campPrm.lastCount;
        int total = strCheckInArray.length;

        String checkInValue=campPrm.checkInAmount;
        if(TextUtils.isEmpty(checkInValue))
        {
            displayToastMsg(this,"Check In Amount not available. Please try again later",true);
            return;
        }
        String[] checkInArray = checkInValue.split("#");
        // The loop count comes from the first split of the same string, so checkInArray has the
        // same length and checkInArray[i] stays in range.
        for (int i = 0; i < total; i++) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.item_check_in, null);
            if (i < lastCount) {
                setCheckInLayout(v, true);
            } else {
                setCheckInLayout(v, false);
            }

            TextView tvRowDay = (TextView) v.findViewById(R.id.tvDay);
            tvRowDay.setText("Day" + (i + 1));

            String amount = checkInArray[i];
            TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
            tvAmount.setText(CheckInViewFull.formatAmount(getApplicationContext(), amount));
            // The tag "Day1", "Day2", ... is how parseCheckInResponse finds the row to mark from
            // the server's lastCount.
            v.setTag(tvRowDay.getText().toString());

            llDays.addView(v);
        }

        enableDisableCheckInButton(campPrm.btnEnable);

        String date=campPrm.currentTime;
        String arr[]=date.split("-");
        String day=arr[0];
        String month=arr[1];
        TextView tvDay=(TextView)findViewById(R.id.tvDay);
        tvDay.setText(day);
        TextView tvMonth=(TextView)findViewById(R.id.tvMonth);
        tvMonth.setText(month);
    }

    /**
     * Enabled gives the gradient background and the not-checked-in badge. Disabled gives a gray
     * background, the plain calendar badge and the message for the next day's reward.
     */
    private void enableDisableCheckInButton(boolean enable) {
        btnCheckIn.setEnabled(enable);
        btnCheckIn.setClickable(enable);

        ImageView ivBadge=(ImageView)findViewById(R.id.ivCheckInImg);
        if(enable)
            ivBadge.setImageResource(R.drawable.ic_calendar_not_checkin);
        else
            ivBadge.setImageResource(R.drawable.ic_calendar);

        // The button is made visible in both states; only its look and clickability change.
        btnCheckIn.setVisibility(View.VISIBLE);
        if (enable)
            btnCheckIn.setBackgroundResource(R.drawable.bg_screen_purpole_gradient);
        else
            btnCheckIn.setBackgroundColor(getResources().getColor(R.color.gray_color));

        if(!enable)
        {
            String checkInAmount=campPrm.checkInAmount;
            String arr[]=checkInAmount.split("#");
            // Once every day has been claimed, the counter wraps to 0. For example, with
            // "10#20#30" and lastCount 3 the next reward is "10"; with lastCount 1 it is "20".
            if(arr.length<=campPrm.lastCount)
            {
                campPrm.lastCount=0;
            }
            String checkInAmountTomorrow=CheckInViewFull.formatAmount(getApplicationContext(),arr[campPrm.lastCount]);
           String currencyTitle= CheckInViewFull.getCurrencyTitle(getApplicationContext());
            checkInMsg="Check-In tomorrow for "+checkInAmountTomorrow+" "+currencyTitle;
        }
    }

    /**
     * campPrm stays null when the server reports failure or the JSON can't be parsed, and then
     * nothing is drawn and the cached reply is dropped, so the next start asks the server again.
     */
    private void parseCampResponse(String response) {
        // CampDetails is parsed first, so addDays and the button state always read the new values.
        campPrm = parseCampDetails(this, response);
        if (campPrm != null) {
            addDays();
            // Stored details were drawn, so the needToShowAdsKey preference entry is cleared.
            sharedPreferenceManagerFIle.remove(CheckInPreferences.needToShowAdsKey);
            if (campPrm.btnEnable) {
            }
        } else {
            sharedPreferenceManagerFIle.remove(CheckInPreferences.campResponseKey);
        }
    }

    /**
     * Static, so it can be called with any Context. It returns null when the server reports
     * failure, after showing the server's msg as a toast, or when the reply or its success flag
     * can't be read. Every field except download_view_tag is read with a getter that throws when
     * the key is absent.
     */
    public static CampDetails parseCampDetails(Context context,String response)
    {
        CampDetails campDetails=null;
        try {
            JSONObject json = new JSONObject(response);
            boolean success = json.getBoolean("success");
            if (success) {
                campDetails=new CampDetails();
                String campId = json.getString("camp_id");
                String campName = json.getString("camp_name");
                String campPkgName = json.getString("camp_pkg_name");
                campDetails.campImgLink = json.getString("camp_img_link");
                String campRedirectLink = json.getString("camp_redirect_link");
                String campCost = json.getString("camp_cost");
                String campPayCost = json.getString("camp_pay_cost");
                String campType = json.getString("camp_type");
                String campDesc = json.getString("camp_desc");
                String timeDuration = json.getString("time_duration");
                String campIsOwn = json.getString("camp_is_own");
                String needToShare = json.getString("need_to_share");
                String shareTxt = json.getString("share_txt");
                String campShareAmount = json.getString("camp_share_amount");
                campDetails.checkInAmount = json.getString("check_in_amount");

                campDetails.btnEnable = json.getBoolean("btn_enable");
                String msg = json.getString("msg");
                campDetails.lastCount = json.getInt("lastCount");
                campDetails.currentTime = json.getString("currentTime");

                campDetails.needToDownloadApp1 = json.getBoolean("need_to_download_app1");
                // optString allows this key to be missing without throwing.
                campDetails.downloadViewTag=json.optString("download_view_tag");

                campDetails.msgDownloadApp=json.getString("msg_download_app");
            } else {
                String msg = json.getString("msg");
                displayToastMsg(context,msg,false);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return campDetails;
    }

    /**
     * On success, broadcasts the new balances, marks the matching day row, advances the local day
     * counter and disables the button. Returns whether the check-in succeeded.
     */
    private boolean parseCheckInResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean success = json.getBoolean("success");
            if (success) {
                String currentBalance = json.getString("current_bal");
                String totalBalance = json.getString("total_bal");
                // The server's day number picks the row by its tag; for example, "2" marks the row
                // tagged "Day2".
                String lastCount = json.getString("lastCount");

                Intent intent = new Intent();
                intent.setAction(ACTION_CHECK_IN_UPDATE_AMOUNT);
                intent.putExtra("app_pkg_name", getPackageName());
                intent.putExtra("current_bal", currentBalance);
                intent.putExtra("total_bal", totalBalance);
                sendBroadcast(intent);

                View dayView = llDays.findViewWithTag("Day" + lastCount);
                setCheckInLayout(dayView, true);

                // Advances the local counter and wraps it to 0 when it reaches the row count; for
                // example, with 7 rows, 6 becomes 7 and then 0.
                campPrm.lastCount=campPrm.lastCount+1;
                if(llDays.getChildCount()<=campPrm.lastCount)
                {
                    campPrm.lastCount=0;
                }

                // Stores btn_enable false and the new lastCount in the cache, so the next opening
                // draws from the cache with the button disabled and no fetch.
                updateStoredResponseValue(false);
                // Called after the counter has wrapped, so the message for tomorrow names the
                // correct next amount.
                enableDisableCheckInButton(false);
                return true;
            } else {
                String msg = json.getString("msg");
                displayToastMsg(this,msg,false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Both states use the same round image. Checked rows get a dark background, white text and the
     * checked icon; unchecked rows get a white background, gray text and the icon supplied by
     * CheckInViewFull.
     */
    private void setCheckInLayout(View v, boolean isChecked) {
        ImageView ivRound = (ImageView) v.findViewById(R.id.ivRound);
        TextView tvDay = (TextView) v.findViewById(R.id.tvDay);
        ImageView ivStatus = (ImageView) v.findViewById(R.id.ivStatus);
        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);

        if (isChecked) {
            v.setBackgroundColor(getResources().getColor(R.color.check_in_bg_layout_color_dark));
            ivRound.setImageResource(R.drawable.bg_gray_round);
            tvDay.setTextColor(getResources().getColor(R.color.white_color));
            ivStatus.setImageResource(R.drawable.ic_checked2);
            tvAmount.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.white_color));
            ivRound.setImageResource(R.drawable.bg_gray_round);
            tvDay.setTextColor(getResources().getColor(R.color.gray_color));
            ivStatus.setImageResource(CheckInViewFull.getUncheckedStatusIcon(getApplicationContext()));
            tvAmount.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }

    public static void displayToastMsg(Context context,String msg, boolean isLongHint) {
        if (isLongHint)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * From KitKat on, the window may draw under the system bars, and the bottom spacer view is
     * resized to the navigation bar height when that bar is visible.
     */
    protected void updateWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int navBarHeight = CheckInUtils.getNavigationBarHeight(this);
            boolean isVisible = CheckInUtils.isNavigationBarVisible(this);
            if (isVisible) {
                ImageView ivBottomView = (ImageView) findViewById(R.id.ivBottomView);
                ivBottomView.getLayoutParams().height = navBarHeight;
            }
        } else {

            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * Static, so it works without this screen open. It rewrites the download fields of the cached
     * reply and refreshes CheckInViewFull.instance if one exists. If nothing is cached, or success
     * is false, the cache stays as it was; any parse error is printed and swallowed.
     */
    public static void updateCampResponseAndUI(Context context, boolean needToDownload, String msg) {
        try {
            CheckInPreferences sharedPreferenceManagerFile = new CheckInPreferences(context);
            String response = sharedPreferenceManagerFile.getString(CheckInPreferences.campResponseKey);
            JSONObject json = new JSONObject(response);
            boolean success = json.getBoolean("success");
            if (success) {
                // Both keys are written, but parseCampDetails reads only need_to_download_app1.
                json.put("need_to_download_app", needToDownload);
                json.put("need_to_download_app1", needToDownload);
                json.put("msg_download_app", msg);
                sharedPreferenceManagerFile.putString(CheckInPreferences.campResponseKey, json.toString());
                if (CheckInViewFull.instance != null) {
                    CheckInViewFull.instance.refresh();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates btn_enable and lastCount in the cached reply, stores the time parsed from
     * currentTime as the last check-in time, and calls CheckInUtils.scheduleCheckInAlarm. The
     * cache is rewritten only when it holds a reply with success true, while the time and alarm
     * steps run in every case.
     */
    private void updateStoredResponseValue(boolean btnEnable) {
        String response = sharedPreferenceManagerFIle.getString(CheckInPreferences.campResponseKey);
        if(!TextUtils.isEmpty(response))
        {
            try {
                JSONObject jsonObject=new JSONObject(response);
                boolean success=jsonObject.getBoolean("success");
                if(success)
                {
                    jsonObject.put("btn_enable",btnEnable);
                    jsonObject.put("lastCount",campPrm.lastCount);
                    sharedPreferenceManagerFIle.putString(CheckInPreferences.campResponseKey,jsonObject.toString());

                    if (CheckInViewFull.instance != null) {
                        CheckInViewFull.instance.refresh();
                    }
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        long currentTime=CheckInUtils.parseDateToMillis(campPrm.currentTime);
        // The time is stored only when parseDateToMillis returns a positive value; anything else
        // leaves the stored time as it was.
        if(currentTime>0)
        {
            sharedPreferenceManagerFIle.setLastTime(currentTime);
        }

        CheckInUtils.scheduleCheckInAlarm(this,false);
    }
}
