/*
 * Shows one campaign's details and walks the user through completing it. onCreate reads the
 * Campaign and the is_continue flag from the intent, fills the views and may bind a Custom Tabs
 * service. onContinueBtnClick then picks a route from the campaign type and link: a share intent,
 * the web preview screen, a direct VIEW intent, a Custom Tab, or a hidden WebView that follows
 * redirects. On the WebView route, each started page is checked for a store link; after a pause,
 * the shared handler and runnable deactivate the campaign on the server if the last page lacks the
 * campaign's package name. Share results return through onActivityResult, which posts the referral
 * value and reports the earned balance, while showLoader and dismissLoader manage the single
 * ProgressDialog in pd.
 */
package free.mobile.vollet.com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;
import free.mobile.vollet.com.utils.PackageNames;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScreenOfferDetails extends BaseActivity {
    private TextView tvAppName, tvSubText, tvDetail;
    private ImageView imgIcon;
    /**
     * Campaign taken from the "details" intent extra in onCreate; most methods dereference it and
     * its campType or iconUrl with no null check, so the activity needs that extra.
     */
    private Campaign details;
    /**
     * The one progress dialog shared by the auto-continue path, showLoader, dismissLoader and the
     * WebView progress callback.
     */
    ProgressDialog pd;
    /**
     * Set to true once a store or package URL has been handed off from the WebView; after that,
     * onPageFinished stops scheduling the deactivation check.
     */
    private boolean isUrlRedirect;
    /**
     * From the "is_continue" extra; when true, continue runs by itself after a delay and
     * redirectURL logs the featureOfferClick event instead of continueClick.
     */
    private boolean is_continue = false;
    /**
     * Set to true whenever the user has been sent out of the app to an APK, browser or store link;
     * read by other classes through isIs_continue_click.
     */
    private boolean is_continue_click = false;
    private Toolbar mToolbar;
    /**
     * Set only in the service connection callback and cleared on disconnect; while it is null,
     * loadUrlInChromeService falls back to a plain VIEW intent.
     */
    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mConnection;
    /**
     * Read from the "use_share_type" preference; 1 selects the Facebook share target and button
     * style, and any other value, including the default 0, selects WhatsApp.
     */
    private int useType = 0;
    /**
     * Created during activity construction on the main thread, so it posts to the main looper; it
     * carries both the 1500 ms auto-continue and the deactivation runnable.
     */
    private Handler handler = new Handler();
    private int deactivate_time_interval = 10000;
    /**
     * Balance snapshot taken in onCreate, later subtracted from the fresh balance to show what a
     * share earned.
     */
    private String current_balance;
    private AppPreferences sharedPref;
    /**
     * Written by onPageFinished and read by the runnable when it fires, so only the page that
     * finished last is judged.
     */
    private String lastFinishedUrl;

    // Runs after the last page finished loading; deactivates the campaign when that page is not the offer
    Runnable runnable = new Runnable() {
        public void run() {
            if (!TextUtils.isEmpty(lastFinishedUrl) && !lastFinishedUrl.contains(details.packageName)) {
                deactivatedCampaign(lastFinishedUrl);
            } else {
                if (!TextUtils.isEmpty(lastFinishedUrl)) {
                    try {
                        // A failed start, such as no app handling the URL, is swallowed so the
                        // pending check cannot crash the screen.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(lastFinishedUrl)));
                    } catch (Exception e){
                    }
                }
            }
        }
    };

    /**
     * Reports the campaign, user id and the URL actually reached to deactivate_camp.php on a new
     * thread, then shows a blocking notice that sends the user back to a fresh offer list.
     */
    private void deactivatedCampaign(final String redirect_url)
    {
        Logger.logMessage("deactivatedCampaign", "deactivatedCampaign:");

        new Thread(new Runnable() {
            @SuppressWarnings("unused")
            @Override
            public void run() {

                String user_id = new AppPreferences(ScreenOfferDetails.this).getString(AppPreferences.userIdKey);

                ArrayList<NameValuePair> paramLst = new ArrayList<NameValuePair>();
                paramLst.add(new BasicNameValuePair("user_id", user_id));
                paramLst.add(new BasicNameValuePair("camp_name", details.campName));
                paramLst.add(new BasicNameValuePair("param_camp_actual_redirect_url", redirect_url));

                Log.i("redirect_url", "redirect_url:::"+redirect_url);

                paramLst.add(new BasicNameValuePair("camp_id",details.campId));

                // postForm is a blocking network call, which is why it runs on this worker thread
                // and never on the UI thread.
                String response = AppUtils.postForm("deactivate_camp.php",
                        paramLst, ScreenOfferDetails.this);

                try {
                    // A null or non-JSON response throws here, skips the notice and drops to the
                    // catch; the loader is still dismissed below.
                    JSONObject jsonObj = new JSONObject(response);

                    // A missing "result" key defaults to "true", so only an explicit different
                    // value stops the notice.
                    String result = jsonObj.optString("result", "true");

                    if(!AppUtils.isNullOrNullString(result) && result.equals("true"))
                    {
                        // Dialogs must be built on the UI thread, so the notice is posted back
                        // there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The request can return after the user has left; showing a dialog
                                // on a finishing activity would fail, so it is skipped then.
                                if(activityWeakRef.get() !=null &&  !activityWeakRef.get().isFinishing() )
                                {
                                    MessageDialog messageDialog = new MessageDialog(ScreenOfferDetails.this, "This Offer has been deactivated. Please try another Offer",
                                            false, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The old offer list is finished and its static handle
                                            // cleared before a new one is started, so only one
                                            // list remains on the back stack.
                                            if(ScreenOffer.Instance !=null)
                                                ScreenOffer.Instance.finish();
                                            ScreenOffer.Instance = null;

                                            Intent i = new Intent(ScreenOfferDetails.this,ScreenOffer.class);
                                            startActivity(i);
                                            ScreenOfferDetails.this.finish();
                                        }
                                    }, "OK");

                                    messageDialog.setCancelable(false);
                                    // A transparent window background lets only the dialog's own
                                    // layout show.
                                    messageDialog.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(
                                                    Color.TRANSPARENT));
                                    messageDialog.show();
                                }

                                dismissLoader();
                            }
                        });
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed or refused deactivation frees the screen too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoader();
                    }
                });

                Logger.logMessage("Response", "Response:"+response);
            }
        }).start();
    }

    /**
     * Static handle for other screens; set in onCreate and cleared in onDestroy, so getInstance
     * returns null outside that span.
     */
    private static ScreenOfferDetails Instance;
    private WeakReference<ScreenOfferDetails> activityWeakRef;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, which fixes
        // this call's position.
        AppUtils.enableWindowFeature(this);
        super.onCreate(savedInstanceState);
        Instance = this;
        act = this;
        setContentView(R.layout.offer_detail1);
        // Held weakly so showLoader, dismissLoader and the deactivation thread can check whether
        // the activity is still alive without keeping it in memory.
        activityWeakRef=new WeakReference<ScreenOfferDetails>(this);
        updateWindow();

        sharedPref = new AppPreferences(this);
        // Taken before any share happens, so getDifferenceAndShowMsg can compare against it later.
        current_balance = sharedPref.getCurrentBalance();
        details = (Campaign) getIntent().getSerializableExtra("details");
        is_continue = getIntent().getBooleanExtra("is_continue", false);

        // initializeComponents needs sharedPref and details already set, and it may start the
        // auto-continue, so it must follow the reads above.
        loadAds(this);
        initializeComponents();
        initCCT();
    }

    @Override
    protected void onDestroy() {
        Instance = null;
        // Cancels a pending deactivation check so it cannot run against a destroyed activity.
        handler.removeCallbacks(runnable);
        // Only unbinds when initCCT actually bound, which happens only when the useCct preference
        // is 1.
        if (mConnection != null)
            unbindService(mConnection);
        super.onDestroy();
    }
    public static ScreenOfferDetails getInstance(){
        return Instance;
    }

    public Campaign getDetails() {
        return details;
    }

    public boolean isIs_continue_click() {
        return is_continue_click;
    }

    /**
     * Styles the continue button: for share campaigns it becomes "Click To Share", blue with the
     * check-in icon when useType is 1 or green otherwise; for other types it is purple and the
     * icon is hidden.
     */
    private void initWhatsAppShareButtons(){
        TextView tvContinue = (TextView) findViewById(R.id.tvContinue);

        if(!TextUtils.isEmpty(details.campType) && details.campType.toLowerCase().equals(CampaignManager.typeShr)){

            if(useType == 1){
                tvContinue.setBackgroundResource(R.drawable.bg_btn_blue_gradient);
                tvContinue.setText("Click To Share");
                ((ImageView)findViewById(R.id.ivWhatsApp1)).setImageResource(R.drawable.ic_check_in_fb);
                findViewById(R.id.ivWhatsApp1).setVisibility(View.VISIBLE);

            }else{
                tvContinue.setBackgroundResource(R.drawable.bg_btn_green_gradient);
                tvContinue.setText("Click To Share");
                findViewById(R.id.ivWhatsApp1).setVisibility(View.VISIBLE);
            }

        }else {
            tvContinue.setBackgroundResource(R.drawable.bg_btn_purpole_gradient);
            findViewById(R.id.ivWhatsApp1).setVisibility(View.GONE);
        }
    }

    private void initializeComponents() {
        try{
            // If reading the preference throws, useType stays 0, which gives the WhatsApp styling
            // and share target.
            useType = sharedPref.getInt("use_share_type");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Must run after useType is read, because the button style depends on it.
        initWhatsAppShareButtons();
        tvAppName = (TextView)findViewById(R.id.tvAppName);
        tvSubText = (TextView)findViewById(R.id.tvSubText);
        tvDetail = (TextView)findViewById(R.id.tvDetail);
        imgIcon = (ImageView)findViewById(R.id.imgIcon);

        tvAppName.setText(details.campName);

        String usageText = "Install and Use";

        // Picks the subtitle by type: share gets the social text, cpi and any other type get their
        // own install or instruction text.
        if(details.campType.toLowerCase().equals(CampaignManager.typeShr)){
            usageText = "Share on Social Media";
        }else if(details.campType.toLowerCase().equals(CampaignManager.typeCpi)){
            usageText = "Install and Use";
        }else{
            usageText = "Read instruction and Use";
        }

        tvSubText.setText(usageText);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        try{
            // A numeric payout is shown with the currency label and conversion; for example "2"
            // parses to 2.0 and is passed on as "2.0". Non-numeric text is shown as it stands.
            double amount = Double.parseDouble(details.getTotalPayout());
            Log.i("", amount + " is a number");
            tvAmount.setText(BaseActivity.getLABLE_AMOUNT(this) +BaseActivity.getConvertedAmount(this,amount+""));
        }catch (NumberFormatException e){
            tvAmount.setText(details.getTotalPayout());
        }

        // Turns each literal backslash-n pair in the stored text into a blank line between
        // paragraphs.
        String detailText = details.category.replace("\\n","\n\n");
        tvDetail.setText(detailText);

        // The icon URL is read from details.description as it stands.
        String imageURL = details.description;

        ImageLoaderHolder.getImageLoader(act).displayImage(imageURL,imgIcon);


        ImageView imageView = (ImageView)findViewById(R.id.ivFeature);
        // The feature badge is shown only when status is "1" and isShareCopy is false; INVISIBLE
        // rather than GONE keeps its layout space.
        if(!TextUtils.isEmpty(details.status) && details.status.equals("1"))
        {
            if(!details.isShareCopy)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.INVISIBLE);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }

        // Action bar button
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();
        AppUtils.setupActionBar(this, mActionBar, "Offer Details");
        // Auto-continue: a non-cancelable dialog covers the 1500 ms wait, and each continue branch
        // that stays on this screen dismisses it.
        if (is_continue) {
            try {
                pd = ProgressDialog.show(act, "", "Please wait...");
                pd.setCancelable(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Called with a null View, which onContinueBtnClick never reads.
                            onContinueBtnClick(null);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }, 1500);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Binds a Custom Tabs service only when the useCct preference is 1; the connection is kept so
     * onDestroy can unbind it.
     */
    private void initCCT() {

        if (sharedPref.getInt(AppPreferences.useCct) == 1) {
            mConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    // warmup is called with flags 0, which the Custom Tabs API reserves as its
                    // only value, to preload the browser.
                    mClient.warmup(0);
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceConnected");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mClient = null;
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceDisconnected");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection onBindingDied");
                }
            };

            // Binding is asynchronous, so mClient stays null until the callback fires, and an
            // early Custom Tab request takes the external fallback.
            CustomTabsClient.bindCustomTabsService(ScreenOfferDetails.this, mPackageNameToBind, mConnection);
        }
    }

    /**
     * Branch order matters: share campaigns open a share intent, cpc campaigns move to the web
     * preview and finish, and only the remaining types are recorded through addUpdateAppList
     * before redirecting. Country "1" opens iconUrl directly and finishes, a Facebook link opens
     * the page helper, and all others go to redirectURL.
     */
    public void onContinueBtnClick(View v) {

        if(details.campType.toLowerCase().equals(CampaignManager.typeShr)){
            dismissLoader();
            shareOnWhatsApp();

            return;
        }

        // Unlike the share check above, this compare ignores case and guards against an empty
        // type.
        if(!TextUtils.isEmpty(details.campType) && details.campType.equalsIgnoreCase(CampaignManager.typeCpc)){
            dismissLoader();

            Intent intent = new Intent(ScreenOfferDetails.this, ScreenOfferDetailWebPreview.class);
            intent.putExtra("details", details);
            startActivity(intent);
            finish();

            return;
        }

        addUpdateAppList(act, details.packageName, details.campName, details.campId, details.endDate, details.country);

        if (!TextUtils.isEmpty(details.country) && details.country.equals("1")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(details.iconUrl));
            startActivity(i);

            finish();
        } else if (details.iconUrl.contains("facebook")) {
            dismissLoader();
            ScreenOffer.openFacebookPage(this, details.iconUrl);
        } else {
            redirectURL();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Share success rule: WhatsApp (9898) must return RESULT_OK, while Facebook (9899) counts
        // only when it returns something other than RESULT_OK; any other pairing is ignored.
        boolean isOkToCampaignShare = (resultCode == RESULT_OK ? (requestCode == 9898) : (requestCode == 9899));

        if(isOkToCampaignShare){
            if(details!=null
                    && !AppUtils.isNullOrNullString(details.campType)
                    && details.campType.toLowerCase().equals(CampaignManager.typeShr)){

                // Disables continue so the same share cannot be sent twice from this screen.
                updateContinueButton();

                if(!AppUtils.isNullOrNullString(details.iconUrl)){
                    String[] urlAry = details.iconUrl.split("ref=");

                    if(urlAry!=null && urlAry.length==2){
                        String ref = urlAry[1];

                        if(!AppUtils.isNullOrNullString(ref)){
                            CampaignSharingTask task = new CampaignSharingTask(ref);
                            // From Honeycomb on, tasks run serially by default, so the thread pool
                            // is named to let this task run in parallel with others.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                task.execute();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the share referral to the server in the background; a trimmed response of exactly "1"
     * triggers the earned-balance message.
     */
    private class CampaignSharingTask extends AsyncTask<String, Void, Boolean> {

        String response;

        boolean success = false;

        String refValue = "";

        public CampaignSharingTask(String refValue){
            this.refValue = refValue;
        }

        @Override
        protected void onPreExecute() {
            showLoader();
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            try {

                String deviceId = AppUtils.getAndroidId(ScreenOfferDetails.this);
                String user_id = new AppPreferences(ScreenOfferDetails.this).getString(AppPreferences.userIdKey);

                ArrayList<NameValuePair> paramLst = new ArrayList<NameValuePair>();

                paramLst.add(new BasicNameValuePair("ref_value", refValue));
                paramLst.add(new BasicNameValuePair("user_id", user_id));
                paramLst.add(new BasicNameValuePair("device_id", deviceId));
                // The device's Android id goes with the ref value and user id so the server can
                // tie the share to this install.
                response = AppUtils.postForm("camp_callback_sharing.php", paramLst, ScreenOfferDetails.this);

                Logger.logMessage("Response", "Response:::: " + response);
            } catch (Error e) {
                e.printStackTrace();
            }

            // Success means a non-null, non-empty response without the invalid-user text; a null
            // response, an empty response or one with that text gives false.
            if (response != null && !response.equals("")
                    && !response.contains(getResources().getString(R.string.txt_InvalidUser))) {
                success = true;
            } else if (response != null
                    && response.contains(getResources().getString(R.string.txt_InvalidUser))) {
                getResources().getString(R.string.txt_InvalidUserMessage);
                success = false;
            } else {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissLoader();

            // A true result alone is not enough: onPostExecute also needs the body to be "1" after
            // trimming.
            if ((result)) {
                if(!TextUtils.isEmpty(response)){
                    response = response.trim();

                    if(response.equals("1")){

                        getDifferenceAndShowMsg();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the offer list for this campaign, then compares the current stored balance with
     * the onCreate snapshot and shows either the gain or a delayed-reward notice; closing the
     * dialog finishes this screen.
     */
    private void getDifferenceAndShowMsg(){

        try{
            // The task may finish after the user has left, and a dialog then could not be shown.
            if(isFinishing())
                return;

            if(ScreenOffer.Instance!=null && details!=null && !AppUtils.isNullOrNullString(details.campId)){
                ScreenOffer.Instance.updateList(details.campId);

            }

            String newCurrentBalance = sharedPref.getCurrentBalance();
            double differenceAmount = 0;

            // A balance that is not a number throws NumberFormatException here; the outer catch
            // then skips the dialog altogether.
            if(!AppUtils.isNullOrNullString(current_balance)
                    && !AppUtils.isNullOrNullString(newCurrentBalance)){
                double bal1 = Double.parseDouble(current_balance);
                double bal2 = Double.parseDouble(newCurrentBalance);
                differenceAmount = bal2-bal1;
            }

            String message = null;

            // Example: a snapshot of "10.5" and a current value of "12" give 1.5, and "#.##"
            // formats it as "1.5"; a zero or negative difference leaves message null.
            if(differenceAmount>0){
                DecimalFormat df = new DecimalFormat("#.##");
                String amtToDisplay = df.format(differenceAmount);

                message = "Congrates, You have earn " +
                        BaseActivity.getLABLE_AMOUNT(this) +
                        BaseActivity.getConvertedAmount(this,amtToDisplay) + ".";
            }

            if(AppUtils.isNullOrNullString(message)){
                message = "You will earn rewards within 5-10 minutes.";
            }

            MessageDialog messageDialog = new MessageDialog(this, message,
                    false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenOfferDetails.this.finish();
                }
            }, "Ok");

            messageDialog.setCancelable(false);
            messageDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with details.language as the body. useType 1 targets the
     * Facebook package with request code 9899 and no install check; otherwise WhatsApp is used
     * with 9898 only when installed, else a toast asks to install it.
     */
    private void shareOnWhatsApp(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        if(useType == 1){
            //Share on Facebook
            sharingIntent.setPackage(PackageNames.facebookPackage);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(io.presage.R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, details.language);

            try {
                // If the target app is missing, the start throws and is only logged, so no result
                // comes back.
                startActivityForResult(sharingIntent, 9899);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if(AppUtils.isPackageInstalled(PackageNames.whatsAppPackage,this)){

                sharingIntent.setPackage(PackageNames.whatsAppPackage);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(io.presage.R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, details.language);

                try {
                    startActivityForResult(sharingIntent,9898);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                AppUtils.showToast(this,"Please install WhatsApp.");
            }
        }
    }

    /**
     * Logs the click event, then opens the link by kind: an APK link goes to an outside VIEW
     * intent, a cpl campaign to a Custom Tab, and every other link to the in-page WebView. An
     * empty link only shows a toast.
     */
    public void redirectURL() {

        try {
            if (!TextUtils.isEmpty(details.iconUrl)) {

                if (is_continue) {
                    EventManager.logEventWithValue(EventManager.offerPage,
                            EventManager.featureOfferClick,
                            EventManager.valueClick, details.campName);
                } else {
                    EventManager.logEventWithValue(EventManager.offerDetailPage,
                            EventManager.continueClick,
                            EventManager.valueClick, details.campName);
                }

                String originalurl= details.iconUrl;

                boolean isapkLink = AppUtils.isApkLink(originalurl);

                if(isapkLink){
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(originalurl));
                    dismissLoader();
                    startActivity(i);
                    // Marks the user as sent out only after startActivity returns without
                    // throwing.
                    is_continue_click = true;

                }else{
                    if(!TextUtils.isEmpty(details.campType) && details.campType.equalsIgnoreCase(CampaignManager.typeCpl)){
                        dismissLoader();

                        loadUrlInChromeService(originalurl);
                    }else {
                        lodUrlInternally(originalurl);
                    }
                }
            } else {
                dismissLoader();
                AppUtils.showToast(act, "Redirect link is not available.");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the bound Custom Tabs client when there is one and falls back to a plain VIEW intent
     * when it is null or anything throws.
     */
    private void loadUrlInChromeService(String urlString) {
        if (mClient == null) {
            redirectToExternalChrome(urlString);
            return;
        }

        try {

            // The session is created once and then reused for later launches while this activity
            // lives.
            if (mCustomTabsSession == null) {
                mCustomTabsSession = mClient.newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        super.onNavigationEvent(navigationEvent, extras);
                        System.out.println("CustomTabsSession :: navigationEvent = [" + navigationEvent + "], extras = [" + extras + "]");
                    }

                    @Override
                    public void extraCallback(String callbackName, Bundle args) {
                        super.extraCallback(callbackName, args);
                        System.out.println("CustomTabsSession :: callbackName = [" + callbackName + "], args = [" + args + "]");
                    }

                    @Override
                    public void onMessageChannelReady(Bundle extras) {
                        super.onMessageChannelReady(extras);
                        System.out.println("CustomTabsSession :: extras = [" + extras + "]");
                    }

                    @Override
                    public void onPostMessage(String message, Bundle extras) {
                        super.onPostMessage(message, extras);
                        System.out.println("CustomTabsSession :: message = [" + message + "], extras = [" + extras + "]");
                    }
                });

            }

            // Tells the browser the URL will probably be opened, so it can start loading before
            // launchUrl.
            mCustomTabsSession.mayLaunchUrl(Uri.parse(urlString), null, null);

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
            CustomTabsIntent customTabsIntent = builder.build();
            // Pins the tab to the same package the service was bound to, so the warmed-up browser
            // is the one that opens it.
            customTabsIntent.intent.setPackage(mPackageNameToBind);
            customTabsIntent.launchUrl(ScreenOfferDetails.this, Uri.parse(urlString));

        } catch (Exception e) {
            redirectToExternalChrome(urlString);
        }
    }

    private void redirectToExternalChrome(String urlString) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            startActivity(i);
            is_continue_click = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the link in a hidden WebView and follows its redirects: store links are handed to the
     * store app, and after the last page finishes the runnable decides whether to deactivate the
     * campaign. A stored deactivate interval of 0 falls back to 10000 ms.
     */
    protected void lodUrlInternally(final String redirectLink) {

        int deactivateInterval = sharedPref.getInt(AppPreferences.campDeactivateTimeInterval);

        if(deactivateInterval==0)
            deactivateInterval = 10000;

        final int interval = deactivateInterval;

        final WebView wb = (WebView) findViewById(R.id.wbRedirect);

        // JavaScript and DOM storage are turned on because redirect chains often rely on script
        // and storage to move between pages.
        wb.getSettings().setAllowContentAccess(true);
        wb.getSettings().setAppCacheEnabled(true);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDatabaseEnabled(true);

        // Writes the load percentage into the progress dialog when it is showing, for example "40%
        // Please wait...".
        wb.setWebChromeClient(new WebChromeClient(){
            public void updateProgressMessage(int progress){
                if(pd!=null && pd.isShowing()) {
                    pd.setMessage(progress + "% Please wait...");
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int value){
                updateProgressMessage(value);
                super.onProgressChanged(webView, value);
            }
        });
        Logger.logMessage("OnCreate","URL onPageStarted Time:" + interval);

        wb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {
                try {
                    Logger.logMessage("onPageStarted", "---------URL onPageFinished:" + url);
                    Logger.logMessage("onPageStarted", "---------URL onPageFinished Time:" + interval);

                    lastFinishedUrl = url;

                    // Each finished page cancels the pending check and restarts the countdown, so
                    // the check fires only once the chain has rested for the full interval.
                    handler.removeCallbacks(runnable);

                    // After a store hand-off there is nothing left to judge, so no new check is
                    // scheduled.
                    if (!isUrlRedirect) {
                        handler.postDelayed(runnable, interval);
                    }

                    super.onPageFinished(view, url);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {
                try
                {
                    String url = newUrl;
                    Logger.logMessage("onPageStarted", "---------URL onPageStarted:" + newUrl);

                    if(url.contains("market://details"))
                    {
                        wb.stopLoading();
                        dismissLoader();

                        if(!url.contains(details.packageName) )
                        {
                            deactivatedCampaign(url);
                            return;
                        }
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(newUrl));

                            if(AppUtils.isPackageInstalled("com.android.vending", ScreenOfferDetails.this))
                                intent.setPackage("com.android.vending");

                            startActivity(intent);
                            // These flags stop later page finishes from scheduling the check, and
                            // the pending check is cancelled.
                            isUrlRedirect = true;

                            is_continue_click = true;
                            handler.removeCallbacks(runnable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else if(url.contains("https://play.google.com/store/apps/"))
                    {
                        url = url.replace("https://play.google.com/store/apps/", "market://");
                        wb.stopLoading();

                        dismissLoader();

                        if(!url.contains(details.packageName) )
                        {
                            deactivatedCampaign(url);
                            return;
                        }
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            if(AppUtils.isPackageInstalled("com.android.vending", ScreenOfferDetails.this))
                                intent.setPackage("com.android.vending");

                            startActivity(intent);

                            isUrlRedirect = true;

                            is_continue_click = true;
                            handler.removeCallbacks(runnable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else if(url.contains(details.packageName))
                    {
                        // Any other URL that contains the package name is opened outside the app
                        // as it stands, with no store app pinned.
                        wb.stopLoading();
                        dismissLoader();

                        try
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                            isUrlRedirect = true;
                            is_continue_click = true;
                            handler.removeCallbacks(runnable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        // A page that is not a store hand-off keeps the loader up while the chain
                        // moves on.
                        showLoader();
                    }
                    // Receives the rewritten market URL when the web store branch ran, not the URL
                    // as it started.
                    super.onPageStarted(view, url, favicon);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Posted to the UI thread so the dialog is created there before loading starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoader();
            }
        });

        wb.loadUrl(redirectLink);
    }

    /**
     * Dismisses only while the activity is alive, because dismissing a dialog on a finishing
     * activity can throw.
     */
    private void dismissLoader()
    {
        if(activityWeakRef.get() !=null &&  !activityWeakRef.get().isFinishing())
        {
            if (pd !=null && pd.isShowing())
            {
                pd.dismiss();
            }
        }
    }

    /**
     * Creates a new dialog only when none exists or the current one is hidden, so repeated calls
     * during a redirect chain never stack dialogs.
     */
    private void showLoader()
    {
        if(activityWeakRef.get() !=null &&  !activityWeakRef.get().isFinishing())
        {
            if(pd == null )
            {
                pd = ProgressDialog.show(act, "", "Please wait...");
                pd.setCancelable(false);
            }
            else if(pd!=null && !pd.isShowing())
            {
                pd = ProgressDialog.show(act, "", "Please wait...");
                pd.setCancelable(false);
            }
        }
    }

    /**
     * Greys out the continue button after a share so it cannot be pressed again; any failure
     * finding the view is ignored.
     */
    public void updateContinueButton() {
        if(isFinishing())
            return;
        try {
            TextView tvContinue = (TextView) findViewById(R.id.tvContinue);
            tvContinue.setEnabled(false);
        } catch (Exception se) {
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Package used both to bind the Custom Tabs service and to pin the launched tab.
     */
    private String mPackageNameToBind = "com.android.chrome";
}
