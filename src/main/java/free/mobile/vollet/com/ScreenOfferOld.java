/*
 * Runs the main offer screen, which lists reward campaigns fetched from the server along with
 * check-in, invite, rate, social-follow and third-party offer-wall entry points. onCreate builds
 * the drawer and views, and initializeComponents starts CampListLoader. That loader posts the user
 * id on a background thread, parses campaigns and balances into campList, campHashList and
 * preferences, then binds OfferAdapter and routes the launch intent's "type" extra on the main
 * thread. A tap on a social link records clickType; the next onResume submits it after one second
 * through SocialFollowSubmitTask, which refreshes balances. Receivers registered in
 * initializeComponents and removed in onDestroy keep balances and ad events in step, and the
 * static Instance points at the live screen between onCreate and onDestroy.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.CustomView.CheckInViewFull;
import com.app.arcinfoway.checkin.Ui.TransferCreditsDialog;
import com.app.arcinfoway.checkin.listener.DownloadClickListener;
import com.applovin.sdk.AppLovinSdk;
import com.ayetstudios.publishersdk.AyetSdk;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgWallHandler;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.receivers.AppInstallBroadcastReceiver;
import free.mobile.vollet.com.receivers.AppUnInstallBroadcastReceiver;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.ads.InterstitialAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Implements DownloadClickListener so that CheckInViewFull, which receives this activity through
 * setDownloadListner, can hand download requests back to CheckInDownloadAppClickListner.
 */
public class ScreenOfferOld extends BaseActivity implements DownloadClickListener {

    /**
     * Static, so it outlives any one screen. openWall sets it true, while onResume and a
     * successful openAyetOfferwall set it false. Other classes read and write it through the
     * static getter and setter.
     */
    private static boolean isThirdPartyScreenOpen = false;
    private RecyclerView list;
    private View socialFollowView;
    /**
     * The list that OfferAdapter shows by reference. parseCampResponse swaps in a new list on the
     * loader thread, and updateList edits this one in place. Each share copy sits right after the
     * offer it was copied from.
     */
    private ArrayList<Campaign> campList = new ArrayList<Campaign>();
    /**
     * Maps campId to real, not-installed offers so that redirectToDetailScreen can find a campaign
     * named in a notification. It is filled on each load but never cleared, so entries from
     * earlier loads stay.
     */
    private HashMap<String, Campaign> campHashList = new HashMap<String, Campaign>();
    private ImageLoader imgLoader;
    private ProgressDialog progressDialog;
    private AppPreferences sharedPref;
    private OfferAdapter adapter;
    private View footerView;
    /**
     * The campaign offered in the feature dialog. parseCampResponse sets it only while it is still
     * null, to the first offer whose is_feature is "1". getRandomCampFromTop5 fills it only when
     * it is still empty.
     */
    private Campaign featureCamp = null;
    private View llAppOfTheDay;
    private Animation zoomin, zoomout;
    private AppInstallBroadcastReceiver appInstallBroadcastReceiver = null;
    private AppUnInstallBroadcastReceiver appUninstallBroadcastReceiver = null;
    /**
     * Set true once the Ayet offerwall is shown, and set false again in onResume when the user
     * comes back.
     */
    private boolean isAyetOpen = false;
    /**
     * Set by a type "10" launch. If the Ayet SDK is still initializing, userBalanceInitialized
     * then opens the wall itself. openAyetOfferwall clears the flag once the wall is shown.
     */
    private boolean showAyetFromNotification = false;
    private boolean is;
    private MtgWallHandler mtgHandler;
    private ViewGroup nat;
    private ImageView ivNativeAdsImage;
    Animation zoominVista, zoomoutVista;
    /**
     * The most recent follow submission. submitSocialType cancels it before starting a new one, so
     * only the newest task reaches onPostExecute.
     */
    private SocialFollowSubmitTask socialFollowSubmit;
    private String userId;
    /**
     * The pending delayed call to submitSocialType. It is kept so that a new submitSocial or
     * onPause can remove it before it runs.
     */
    private Runnable runnable;
    private CheckInViewFull checkInViewFull;
    /**
     * The same unit id goes into the preload map in loadNativeVistaAds and into the wall
     * properties in loadHandler, so the preload and the wall refer to one unit.
     */
    public final String mAppWallUnitId = "YOUR_MINTEGRAL_UNIT_ID";
    AppNextAdsDialog customDialog;
    FeatureAppDialog customFeatureDialog;
    ConfirmDialog dialogAlertWithTwoButton;
    /**
     * Records which network the user just opened: TYPE_FB, TYPE_TWITTER or TYPE_INSTAGRAM. It is
     * set by the open*Page methods, read by submitSocial on resume and set to null after
     * submission. The empty start value makes submitSocial return early.
     */
    private String clickType = "";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no screen is
     * alive.
     */
    public static ScreenOfferOld Instance;

    /**
     * When some caller sets this true, the next onResume clears it and reloads the campaign list
     * with a new CampListLoader.
     */
    boolean need_to_refresh_list = false;
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so posted
     * runnables run on the main thread. It drives the one-second social submit and the delayed
     * referral share.
     */
    private Handler handler = new Handler();

    private GifImageView gifIv;


    public static boolean TOKEN_REFRESH_REQUEST_SEND = true;

    /**
     * These codes are sent as social_type to the server, and submitSocialType uses them to decide
     * which link preference to zero.
     */
    private String TYPE_FB = "FB";
    private String TYPE_TWITTER = "TWT";
    private String TYPE_INSTAGRAM = "INSTA";
    /**
     * Set by updateCheckInAmountReceiver when check-in balances arrive. The next back press then
     * opens the rating dialog once instead of finishing the screen.
     */
    boolean isUserCheckIn = false;

    /**
     * The count argument is ignored; every call only reveals and wires the Ayet entry block
     * through showNativeAdsImage.
     */
    private void displayAyetOption(int count) {
        showNativeAdsImage();
    }

    public static ScreenOfferOld getInstance(){
        return Instance;
    }

    public static void openFacebookPage(Context context,String url) {
        try {
            String id = url.substring(url.lastIndexOf('/') + 1);
            Intent facebookIntent;
            try {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/" + id));
            }
            context.startActivity(facebookIntent);
            EventManager.logEvent(EventManager.offerPage,EventManager.fbClickAlt,EventManager.fbClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks featureCamp when parsing found no featured offer. It makes up to 5 random draws over
     * every index of campList and accepts the first drawn campaign whose total payout is digits
     * only. If no draw qualifies, featureCamp stays null and openFeatureDialog shows nothing.
     */
    private void getRandomCampFromTop5() {
        if (featureCamp != null)
            return;
        if (campList != null && campList.size() > 0) {
            int limit = 20 + campList.size();
            int initial = 20;
            // With exactly one campaign there is nothing to draw, so index 0 is taken directly,
            // without the payout digit check.
            if (campList.size() == 1) {
                initial = 0;
                if (featureCamp == null && campList != null && campList.size() > 0) {
                    featureCamp = campList.get(0);
                    return;
                }
            }
                int min= initial;
                int max = limit;
                int i = 0;
                while (featureCamp == null && i < 5) {
                    i++;
                    // Each attempt draws independently, so the same index can come up more than
                    // once across the 5 tries.
                    Random r = new Random();
                    // Draws from 20..20+size-1 and then subtracts 20, so the index is 0..size-1.
                    // With 8 campaigns, nextInt(8)+20 gives 20..27, which is index 0..7.
                    int randomInt = r.nextInt(max - min) + min;
                    randomInt = randomInt - min;

                    Logger.logMessage("getRandomCampFromTop5", "RandomCampName:::" + randomInt);
                    if (randomInt >= 0) {
                        try {
                            Campaign camp = campList.get(randomInt);
                            if (camp != null) {
                                // Share entries are skipped in favour of the campaign before them
                                if (camp.isShareCopy) {
                                    randomInt = randomInt - 1;
                                    camp = campList.get(randomInt);
                                }
                                // TextUtils.isDigitsOnly rejects decimals such as "12.5" and text
                                // such as "Free", so those payouts are never featured.
                                if (TextUtils.isDigitsOnly(camp.getTotalPayout()))
                                    featureCamp = camp;
                                else {
                                    Logger.logMessage("getRandomCampFromTop5", "RandomCampName::: Not Digit:" + camp.campName);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as an index out of range, only costs that
                            // attempt; the loop goes on to the next draw.
                            e.printStackTrace();
                        }
                    }


            }
        }
        if (featureCamp != null)
            Logger.logMessage("getRandomCampFromTop5", "RandomCampName:" + featureCamp.campName);
        else
            Logger.logMessage("getRandomCampFromTop5", "RandomCampName: NULL");
    }

    /**
     * Sets up the screen before data arrives. sharedPref must be created first because every later
     * step reads it. The list loader is started here and binds its adapter when it finishes, and
     * the receivers registered here are removed in unregisterReceiver.
     */
    private void initializeComponents() {
        sharedPref = new AppPreferences(this);
        list = (RecyclerView) findViewById(R.id.offerList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

        // Ads count as allowed only when the app came from the Play Store and the full-ads
        // preference is on. For example, a sideloaded install gives false even if the preference
        // is set.
        boolean needToShowAds = AppUtils.isInstalledFromPlayStore(FrechargeApplication.getInstance().getApplicationContext()) && sharedPref.getNeedToShowFullAds();

        checkInViewFull = (CheckInViewFull) findViewById(R.id.checkInView);
        // The check-in view reads its settings from tags keyed by resource ids, so these values
        // must be set before it renders amounts.
        checkInViewFull.setTag(R.id.check_in_need_to_convert_amount, sharedPrefManager.getNeedToConvertAmount());
        checkInViewFull.setTag(R.id.check_in_amount_currency, BaseActivity.getLABLE_AMOUNT(this));
        checkInViewFull.setTag(R.id.check_in_coin_convert, sharedPrefManager.getPayoutRatio());
        checkInViewFull.setTag(R.id.need_to_show_ads, needToShowAds);
        checkInViewFull.setDownloadListner(this);
        //Set up the action bar.
        showCategoryActionBar();

        String referrerAmount = sharedPref.getString(AppPreferences.logicReferrerAmount);

        ImageView inviteView = (ImageView)findViewById(R.id.ivInvite);
        // Shows the PKG_WHATS_APP icon when that package is installed, which matches
        // onReferrelClick sharing through that app in the same case.
        if(AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP,this))
            inviteView.setImageResource(R.drawable.ic_whatsapp_new);
        else
            inviteView.setImageResource(R.drawable.ic_share_offer);

        Button btnReferrel = (Button)findViewById(R.id.btnReferrel);
        btnReferrel.setAllCaps(false);
        // The label joins a fixed prefix, the currency label from BaseActivity and the referrer
        // amount converted by getConvertedAmount.
        btnReferrel.setText("Invite & Get\n"+ BaseActivity.getLABLE_AMOUNT(this)+BaseActivity.getConvertedAmount(this,referrerAmount));

        String rateAmount = sharedPref.getString(AppPreferences.rateAmount);
        Button btnRate= (Button)findViewById(R.id.btnRate);
        // An empty rate amount or "0" shows only "Rate us", so no zero reward is advertised.
        if(!TextUtils.isEmpty(rateAmount) && !rateAmount.equals("0"))
            btnRate.setText("Rate us & Get\n"+ BaseActivity.getLABLE_AMOUNT(this)+BaseActivity.getConvertedAmount(this,rateAmount));
        else
            btnRate.setText("Rate us");


        userId = sharedPref.getString(AppPreferences.userIdKey);

        // Starts the load. onPreExecute runs right away on this thread and shows the
        // non-cancelable progress dialog before onCreate continues.
        new CampListLoader().execute();

        // This is the private no-argument helper, not the platform overload. It registers the
        // balance and check-in ad receivers.
        registerReceiver();

        // Package install and removal receivers are registered at runtime only on API 26 and
        // above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter appInstalledFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a "package:" data URI, so the filter needs this scheme to
            // match them at all.
            appInstalledFilter.addDataScheme("package");
            appInstallBroadcastReceiver = new AppInstallBroadcastReceiver();
            registerReceiver(appInstallBroadcastReceiver, appInstalledFilter);

            IntentFilter appUninstalledFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            appUninstalledFilter.addDataScheme("package");
            appUninstallBroadcastReceiver = new AppUnInstallBroadcastReceiver();
            registerReceiver(appUninstallBroadcastReceiver, appUninstalledFilter);
        }

        String showGamezop = sharedPref.getString(AppPreferences.showGamezop);

        // When showGamezop is "1", the rate block is swapped for the GameZop block; any other
        // value, or a missing value, keeps the rate block.
        if(!AppUtils.isNullOrNullString(showGamezop) && showGamezop.equals("1")){
            findViewById(R.id.llRateUs).setVisibility(View.GONE);
            findViewById(R.id.llGameZop).setVisibility(View.VISIBLE);

            gifIv=(GifImageView)findViewById(R.id.gifIv);

// reading GIF from assets
            try {
                // Loads the animated icon from assets; any failure to read or decode it falls back
                // to the static round icon.
                GifDrawable gifFromAssets = new GifDrawable(getAssets(), "Icon_GIf.gif");
                // set image to gif.
                gifIv.setImageDrawable(gifFromAssets);

            } catch (Exception e) {
                gifIv.setImageResource(R.drawable.ic_gamezop_round);
                e.printStackTrace();
            }

            findViewById(R.id.llGameZop).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGameZopClick();
                }
            });
        }
        else {
            findViewById(R.id.llRateUs).setVisibility(View.VISIBLE);
            findViewById(R.id.llGameZop).setVisibility(View.GONE);

        }

    }

    public boolean isAyetOpen(){
        return isAyetOpen;
    }

    public static boolean isIsThirdPartyScreenOpen() {
        return isThirdPartyScreenOpen;
    }

    /**
     * Makes the Ayet offer available. If the SDK is already initialized, the option is shown at
     * once.
     */
    private void loadAyetSDK() {
        String appUserId = sharedPref.getString(AppPreferences.userIdKey);
        if (AyetSdk.isInitialized()) {
            displayAyetOption(0);
        } else {
            // Initializes the SDK with the stored user id. The entry block appears only once
            // userBalanceInitialized fires, and a failed init only logs, so the block stays
            // hidden.
            AyetSdk.init((FrechargeApplication.getInstance() != null)?FrechargeApplication.getInstance():getApplication(), appUserId, new UserBalanceCallback() {

                @Override
                public void initializationFailed() {
                    Logger.logMessage("Ayet SDK", "initializationFailed");
                }

                @Override
                public void userBalanceChanged(SdkUserBalance userBalance) {
                    Log.d("AyetSdk", "userBalanceChanged - available balance: " + userBalance.getAvailableBalance());
                }

                @Override
                public void userBalanceInitialized(SdkUserBalance userBalance) {
                    Log.d("AyetSdk", "userBalanceInitialized - available balance: " + userBalance.getAvailableBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - spent balance: " + userBalance.getSpentBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - pending balance: " + userBalance.getPendingBalance());
                    displayAyetOption(0);
                    // Fulfils a type "10" launch that arrived before the SDK was ready.
                    if (showAyetFromNotification) {
                        openAyetOfferwall();
                    }
                }

            });
        }

    }

    /**
     * Preloads the wall for mAppWallUnitId, then starts an endless pulse on nat. Each zoom
     * animation's end listener starts the other one.
     */
    private void loadNativeVistaAds() {
        //set preload unit ID
        Map<String, Object> preloadMap = new HashMap<String, Object>();

        // The preload needs the layout type and unit id keys; the unit id matches the one in
        // loadHandler's properties.
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", mAppWallUnitId);

        MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
        mIntegralSDK.preload(preloadMap);
        zoominVista = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomoutVista = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        nat.setAnimation(zoominVista);
        nat.setAnimation(zoomoutVista);
        zoominVista.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nat.startAnimation(zoomoutVista);
            }
        });
        zoomoutVista.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nat.startAnimation(zoominVista);
            }
        });
        nat.startAnimation(zoominVista);
    }

    /**
     * Opens the page only when the Facebook app is installed; otherwise it shows a toast. Package
     * checks use the static BaseActivity.activity context.
     */
    private void openFbPage(String fbId) {
        if (AppUtils.isPackageInstalled("com.facebook.katana", BaseActivity.activity)) {
            try {
                String id = fbId.substring(fbId.lastIndexOf('/') + 1);
                Intent facebookIntent;
                try {
                    BaseActivity.activity.getPackageManager().getPackageInfo(
                            "com.facebook.katana", 0);
                    facebookIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/" + id));
                } catch (Exception e) {
                    facebookIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/" + id));
                }
                // clickType is assigned only after startActivityForResult returns, so a failed
                // start leaves the previous click type untouched.
                startActivityForResult(facebookIntent, 122);
                clickType = TYPE_FB;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(BaseActivity.activity,"Please install Facebook");
        }
    }

    /**
     * Shows featureCamp in FeatureAppDialog. It does nothing while the activity is finishing or no
     * feature campaign is chosen, and a window failure is caught and printed.
     */
    private void openFeatureDialog() {
        try {
            if (!isFinishing() && featureCamp != null) {
                customFeatureDialog = new FeatureAppDialog(ScreenOfferOld.this, featureCamp);
                customFeatureDialog.setCancelable(true);
                customFeatureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customFeatureDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile in the Instagram app when it is installed, otherwise shows a toast. The id
     * is the last path segment of the stored link.
     */
    private void openInstagramPage(String instaId) {
        if (AppUtils.isPackageInstalled("com.instagram.android", BaseActivity.activity)) {
            String id = instaId.substring(instaId.lastIndexOf('/') + 1);
            // The "_u/" path plus setPackage directs the view intent to the Instagram app itself.
            Uri uri = Uri.parse("http://instagram.com/_u/" + id);
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            likeIng.setPackage("com.instagram.android");
            try {
                startActivityForResult(likeIng, 121);
            } catch (Exception e) {
                // If the package-bound intent throws, the web profile URL is opened without a
                // package restriction instead.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/" + id));
                startActivityForResult(i, 121);
            }
            // Set after either start path, so the follow is submitted on the next resume.
            clickType = TYPE_INSTAGRAM;
        } else {
            AppUtils.showToast(BaseActivity.activity,"Please install Instagram");
        }
    }

    /**
     * Requires the Twitter app to be installed; otherwise it shows a toast. Both branches build
     * the same web URL for the last path segment, and only the first adds FLAG_ACTIVITY_NEW_TASK.
     */
    private void openTwitterPage(String twitId) {
        if (AppUtils.isPackageInstalled("com.twitter.android", BaseActivity.activity)) {
            try {
                String id = twitId.substring(twitId.lastIndexOf('/') + 1);
                Intent twitterIntent;
                try {
                    twitterIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/" + id));
                    twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    twitterIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/" + id));
                }
                startActivityForResult(twitterIntent, 123);
                clickType = TYPE_TWITTER;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(BaseActivity.activity,"Please install Twitter");
        }
    }

    /**
     * Opens ScreenOfferDetails for a campaign named in the launch extras. The campaign must be in
     * campHashList; an unknown id returns silently, so only offers from the latest load can open.
     */
    private void redirectToDetailScreen(Bundle bundle) {
        Campaign item = null;
        // A plain "camp_id" extra is counted as a local push event.
        if (bundle != null && bundle.containsKey("camp_id")) {
            String id = bundle.getString("camp_id");
            item = campHashList.get(id);
            if (item == null)
                return;
            EventManager.logEventWithValue(EventManager.localPush, EventManager.offerClick, EventManager.valueClick, item.campName);
            Intent i = new Intent(ScreenOfferOld.this, ScreenOfferDetails.class);
            i.putExtra("details", item);
            startActivity(i);
        } else {
            try {
                // Otherwise the id comes from the "camp_details" JSON string, and the open is
                // counted as a push notification event. camp_pkg_name is read but only the id is
                // used for the lookup.
                String detailString = bundle.getString("camp_details");
                JSONObject oJson = new JSONObject(detailString);
                String pkgName = oJson.getString("camp_pkg_name");
                String id = oJson.getString("camp_id");
                item = campHashList.get(id);
                if (item == null)
                    return;
                EventManager.logEventWithValue(EventManager.pushNotification, EventManager.offerClick, EventManager.valueClick, item.campName);
                final Campaign campaign = item;
                // handleIntentType calls this on the main thread, so runOnUiThread runs the block
                // at once rather than queuing it.
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ScreenOfferOld.this, ScreenOfferDetails.class);
                        intent.putExtra("details", campaign);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers two not-exported receivers, so only broadcasts from this app reach them.
     * Exceptions and errors are swallowed, and a failed registration simply leaves the screen
     * without that receiver.
     */
    private void registerReceiver() {

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("check_in_updateAmount");
            intentFilter.addAction("freem_recharge_update_amount");
            intentFilter.addAction(TransferCreditsDialog.ACTION_SHOW_VIDEO_ADS);
            // The first receiver covers balance updates, the check-in amount and the video-ads
            // request from TransferCreditsDialog.
            ContextCompat.registerReceiver(this, updateCheckInAmountReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        } catch (Error e) {
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CheckInActivity.ACTION_ADS_LOAD);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_OPEN);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_CLICK);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_FAIL);
            ContextCompat.registerReceiver(this, checkInAdsActionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Clears the app's notification ids 1111 through 1120, ten ids where i runs from 0 to 9.
     */
    private void removeNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 10; i++) {
            notificationManager.cancel(1111 + i);
        }
        // Resets the messaging service's isProcessing flag once this screen has cleared its
        // notifications.
        MyFirebaseMessagingService.isProcessing = false;
    }

    /**
     * Stores the user id, referrer and balances from the user_amount object. It returns true only
     * when result is the string "true".
     */
    private boolean saveNewAmountDetails(JSONObject item) {
        try {
            // All four other keys are read before anything is saved, so a missing key throws
            // JSONException, saves nothing and returns false.
            String result = item.getString("result");
            if (result != null && result.equals("true")) {
                String id = item.getString("u_id");
                String referal = item.getString("u_referrer_id");

                String regAmount = item.getString("u_current_amount");
                String totalAmount = item.getString("u_total_balance");

                AppPreferences appPref = new AppPreferences(this);
                appPref.saveString(AppPreferences.userIdKey, id);

                // Empty referrer or amount strings are skipped, so the stored value is kept.
                if (referal != null && !referal.equals(""))
                    appPref.saveString(AppPreferences.referralIdKey, referal);

                if (regAmount != null && !regAmount.equals(""))
                    appPref.setCurrentBalance(regAmount);

                if (totalAmount != null && !totalAmount.equals(""))
                    appPref.setTotalBalance(totalAmount);

                return true;
            }
        } catch (JSONException e) {

        }
        return false;
    }



    public static void setIsThirdPartyScreenOpen(boolean isThirdPartyScreenOpen) {
        ScreenOfferOld.isThirdPartyScreenOpen = isThirdPartyScreenOpen;
    }

    /**
     * Fills the shared social row. It returns early until onCreateViewHolder has inflated
     * socialFollowView; onCreate calls it before that, and onCreateViewHolder calls it again right
     * after inflating.
     */
    private void setUpSocialPage() {
        if(socialFollowView == null)
            return;
        // With an amount, the label is the currency label plus the converted amount, for example
        // "Follow us &\nGet " followed by that label; without one it reads "Bonus".
        String socialIncent= sharedPref.getString(AppPreferences.amountForSocial);
        String socialDesc = "Bonus";
        if(TextUtils.isEmpty(socialIncent))
            socialDesc = "Bonus";
        else {
            socialDesc = BaseActivity.getLABLE_AMOUNT(this)+BaseActivity.getConvertedAmount(this,socialIncent);
        }

        final String instaUrl = sharedPref.getString(AppPreferences.instagramLink);
        final String fbUrl = sharedPref.getString(AppPreferences.fbLink);
        final String twitUrl = sharedPref.getString(AppPreferences.twitterLink);

        boolean isHide = true;

        View llInsta = socialFollowView.findViewById(R.id.llInstagram);
        // A channel shows only when its link is set and is not "0". submitSocialType writes "0"
        // after a follow, which hides that channel on the next rebuild.
        if (!AppUtils.isNullOrNullString(instaUrl) && !instaUrl.equals("0")) {

            TextView tvInstaheader = (TextView) socialFollowView.findViewById(R.id.tvInstagram);
            tvInstaheader.setText("Follow us &\nGet " + socialDesc);

            llInsta.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInstagramPage(instaUrl);
                }
            });
            isHide = false;
        } else {
            llInsta.setVisibility(View.GONE);
        }

        View llFb = socialFollowView.findViewById(R.id.llFacebook);
        if (!AppUtils.isNullOrNullString(fbUrl) && !fbUrl.equals("0")) {

            TextView tvFb = (TextView) socialFollowView.findViewById(R.id.tvFb);
            tvFb.setText("Like us &\nGet " + socialDesc);

            llFb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFbPage(fbUrl);
                }
            });
            isHide = false;
        } else {
            llFb.setVisibility(View.GONE);
        }

        View llTwit = socialFollowView.findViewById(R.id.llTwitter);
        if (!AppUtils.isNullOrNullString(twitUrl) && !twitUrl.equals("0")) {


            TextView tvTwitter = (TextView) socialFollowView.findViewById(R.id.tvTwitter);
            tvTwitter.setText("Follow us &\nGet " + socialDesc);

            llTwit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTwitterPage(twitUrl);
                }
            });
            isHide = false;
        } else {
            llTwit.setVisibility(View.GONE);
        }


        // When all three channels are hidden, the whole horizontal scroll container is hidden too.
        if(isHide)
            socialFollowView.findViewById(R.id.llHorizontalScrollView).setVisibility(View.GONE);
    }


    /**
     * A CPL offer says "Read instructions"; anything else, including an empty type, says
     * "Download app". The message joins name and step, then the share link from
     * type, then the share text from language.
     */
    private void shareCamp(Campaign item) {
        try {

            String type = item.campType;
            String step = "Download app and Use";
            if(TextUtils.isEmpty(type)){
            }
            else if(type.toLowerCase().equals(CampaignManager.typeCpl)){
                step = "Read instructions and Use";
            }
            else {
                step = "Download app and Use";
            }

            String subject = item.campName +" - " + step;

            String msg = subject + "\n\n"
                    +item.type+ "\n\n"
                    +item.language;



            // Builds a plain-text ACTION_SEND intent. If no app accepts it, the exception is
            // caught and the share event is not logged.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            intent.setType("text/plain");
            startActivity(intent);
            EventManager.logEventWithValue(EventManager.offerPage, EventManager.shareOfferClick, EventManager.shareValueClick, item.campName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAppNextNativeAdsDialog() {
        customDialog = new AppNextAdsDialog(ScreenOfferOld.this);
        customDialog.setCancelable(true);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.show();
    }

    /**
     * Chooses what to show on a plain launch, when the intent has no "type" extra.
     */
    private void showFeatureCampDialog() {
        String featureType = sharedPref.getString(AppPreferences.tpFeatureDialog);
        // The "ayet" type first shows FeatureAppTpDialog with texts and a URL from preferences.
        // Any other value opens the featureCamp dialog directly, and only when parsing found a
        // featured offer.
        if(!TextUtils.isEmpty(featureType) && featureType.equals("ayet")){

            String ayetUrl = sharedPref.getString(AppPreferences.ayetOfferUrl);
            String ayetText1 = sharedPref.getString(AppPreferences.ayetOfferText1);
            String ayetText = sharedPref.getString(AppPreferences.ayetOfferText);

            final FeatureAppTpDialog customDialogTp = new FeatureAppTpDialog(this,ayetText,ayetText1,ayetUrl);
            // Install opens the Ayet wall when the SDK is ready; otherwise it falls back to the
            // featureCamp dialog.
            customDialogTp.setInstallClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialogTp.dismiss();
                    if (AyetSdk.isInitialized()) {
                        EventManager.logEventWithValue(EventManager.offerPage,EventManager.featureOfferClick,EventManager.valueClick,"AYET");
                        openAyetOfferwall();
                    } else {
                        openFeatureDialog();
                    }
                }
            });
            // Cancelling picks a random campaign when none is featured, then shows it, so
            // dismissing the third-party dialog still leads to an offer.
            customDialogTp.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getRandomCampFromTop5();
                    openFeatureDialog();
                }
            });
            customDialogTp.setCancelable(true);
            customDialogTp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialogTp.show();
        }
        else
            openFeatureDialog();
    }

    /**
     * Reveals the Ayet entry block, sets its button text, routes taps to openAyetOfferwall and
     * starts a pulsing zoom loop on it.
     */
    private void showNativeAdsImage() {
        String ayetText = sharedPref.getString(AppPreferences.ayetOfferText);

        Button btnAyetOffer = (Button) findViewById(R.id.btnAyetOffer);
        btnAyetOffer.setText(ayetText);

        llAppOfTheDay = findViewById(R.id.llAppOfTheDay);
        llAppOfTheDay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.ayatClick, EventManager.ayatTopButtonClick);
                openAyetOfferwall();
            }
        });
        llAppOfTheDay.setVisibility(View.VISIBLE);
        // Posted so it runs after the block has been laid out. It sets the weight sum of rlShare
        // to 3 so the three visible buttons share the width, then forces a new layout.
        llAppOfTheDay.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout rlSubContainer = (LinearLayout) findViewById(R.id.rlShare);

                    //Set Weight as 3
                    Float buttonWeight =3.0f;
                    rlSubContainer.setWeightSum(buttonWeight);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                llAppOfTheDay.invalidate();
                llAppOfTheDay.requestLayout();
            }
        });


        // The two zoom animations restart each other from their end listeners, so the pulse never
        // stops while the view is attached.
        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        llAppOfTheDay.setAnimation(zoomin);
        llAppOfTheDay.setAnimation(zoomout);
        zoomin.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAppOfTheDay.startAnimation(zoomout);
            }
        });
        zoomout.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAppOfTheDay.startAnimation(zoomin);
            }
        });
        llAppOfTheDay.startAnimation(zoomin);
    }

    /**
     * Called on every resume. It returns when no click is pending, that is, when clickType is
     * empty or null.
     */
    private void submitSocial() {
        if(AppUtils.isNullOrNullString(clickType))
            return;
        // Removes any earlier pending submit so that one click gives one submission.
        if(runnable != null)
            handler.removeCallbacks(runnable);
        // The one-second delay lets the screen settle after returning. onPause removes the
        // runnable but keeps clickType, so a quick exit retries on the next resume.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                submitSocialType();
            }
        },1000);
    }

    /**
     * Marks the chosen network as followed by writing "0" to its link, which hides it on the
     * rebuild, and then reports the follow to the server.
     */
    private void submitSocialType() {
        if(clickType.equals(TYPE_FB))
            sharedPref.saveString(AppPreferences.fbLink,"0");
        else if(clickType.equals(TYPE_TWITTER))
            sharedPref.saveString(AppPreferences.twitterLink,"0");
        else if(clickType.equals(TYPE_INSTAGRAM))
            sharedPref.saveString(AppPreferences.instagramLink,"0");

        setUpSocialPage();
        // A running submit task is not interrupted, so its report still goes; only the latest
        // reply updates the screen.
        if(socialFollowSubmit !=null && !socialFollowSubmit.isCancelled())
            socialFollowSubmit.cancel(false);

        // On API 11 and above, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in
        // parallel rather than queuing it behind the serial executor that CampListLoader uses.
        socialFollowSubmit = new SocialFollowSubmitTask(this,clickType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            socialFollowSubmit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            socialFollowSubmit.execute();
        // Clearing the type stops later resumes from sending the same follow again.
        clickType = null;
    }

    /**
     * When the older package is still installed, shows a non-cancelable dialog whose button opens
     * the system uninstall screen for it and then dismisses the dialog.
     */
    private void uninstallPreviousApp() {
        try {
            if (AppUtils.isPackageInstalled("com.winsoftware.playandrecharge", this)) {
                dialogAlertWithTwoButton = new ConfirmDialog(this, "Congratulations You have installed latest version of application. Please uninstall old version of this application.", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri packageUri = Uri.parse("package:com.winsoftware.playandrecharge");
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                        startActivity(uninstallIntent);
                        try {
                            dialogAlertWithTwoButton.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                dialogAlertWithTwoButton.setCancelable(false);
                dialogAlertWithTwoButton.show();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Undoes the registrations. Each receiver is unregistered in its own try block, so a failure
     * on one does not keep the others registered.
     */
    private void unregisterReceiver() {
        try {
            // The field is nulled after a successful unregister, so a second call fails quietly in
            // the catch.
            unregisterReceiver(updateCheckInAmountReceiver);
            updateCheckInAmountReceiver = null;
        } catch (Exception e) {
        } catch (Error e) {
        }
        try {
            unregisterReceiver(checkInAdsActionReceiver);
            checkInAdsActionReceiver = null;
        } catch (Exception e) {
        } catch (Error e) {
        }
        // The package receivers exist only on API 26 and above, matching the condition used when
        // they were registered.
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appInstallBroadcastReceiver != null) {
                    unregisterReceiver(appInstallBroadcastReceiver);
                }
                if (appUninstallBroadcastReceiver != null) {
                    unregisterReceiver(appUninstallBroadcastReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the GameZop card in the footer according to showGamezop. It is called from
     * onPostExecute, which cannot run before onCreate returns because both run on the main thread,
     * so footerView is normally inflated by then.
     */
    private void updateGameZopUI() {
        try{
            String showGamezop = sharedPref.getString(AppPreferences.showGamezop);

            if(!AppUtils.isNullOrNullString(showGamezop) && showGamezop.equals("1")){
                if(footerView!=null)
                    footerView.findViewById(R.id.llGameZopView).setVisibility(View.VISIBLE);
            }
            else {
                if(footerView!=null)
                    footerView.findViewById(R.id.llGameZopView).setVisibility(View.GONE);
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Handles a check-in that needs an app download, and only when its button is enabled and
     * needToDownloadApp1 is set.
     */
    @Override
    public void CheckInDownloadAppClickListner(final CheckInActivity.CampDetails campDetails) {
        // The dialog is not cancelable, so the user must choose Continue or Cancel.
        if (campDetails.btnEnable && campDetails.needToDownloadApp1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Check-In");
            builder.setMessage(campDetails.msgDownloadApp + "Continue Check-In\n\nNote: If you back press while downloading, It will not be counted.");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();

                    // Continue clicks the view whose tag matches downloadViewTag inside the drawer
                    // layout when there is one; otherwise it opens the Mintegral wall.
                    if (!TextUtils.isEmpty(campDetails.downloadViewTag)) {
                        View view = findViewById(com.app.arcinfoway.privacy.R.id.drawer_layout).findViewWithTag(campDetails.downloadViewTag);
                        if (view != null) {
                            view.performClick();
                            return;
                        }
                    }
                    openWall();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Always returns the launch intent with RESULT_OK to whichever activity started this screen.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK,getIntent());
        super.finish();
    }

    /**
     * Puts the campaign rows first, then three fixed rows: more offers, social follow and the
     * footer. For example, with 4 campaigns the count is 7, positions 0 to 3 are campaigns, 4 is
     * more offers, 5 is social and 6 is the footer.
     */
    private class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Activity activity;
        private ArrayList<Campaign> camps;
        private DisplayImageOptions displayOptions;
        private LayoutInflater inflater = null;
        int itemWidth = 0;

        int viewTypeMoreOffers = 997;
        int viewTypeSocial = 998;
        int viewTypeCamp = 999;
        int viewTypeVistaAds = 1000;

        public OfferAdapter(Activity activity, ArrayList<Campaign> camps) {
            this.activity = activity;
            this.camps = camps;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Icons are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes
            // per pixel against 4 for ARGB_8888.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            displayOptions = optionsBuilder.build();

            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) ScreenOfferOld.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            itemWidth = metrics.widthPixels / 3;
        }

        @Override
        public int getItemCount() {
            return (camps.size() +1 +1 +1); // Camp List + Social Follow + More Offer + Vista Ads
        }

        /**
         * Positions are matched from the end, so the three fixed rows stay last however long the
         * campaign list is.
         */
        @Override
        public int getItemViewType(int position) {
            if(position==getItemCount()-1)
                return viewTypeVistaAds;
            else if(position == getItemCount()-2)
                return viewTypeSocial;
            else if(position == getItemCount()-3)
                return viewTypeMoreOffers;
            else
                return viewTypeCamp;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only campaign rows get bound data here; the fixed rows set their content when they
            // are created.
            if (holder instanceof ViewHolder) {// Campaign Item
                final ViewHolder viewHolder = (ViewHolder) holder;
                final Campaign campaign = camps.get(position);
                viewHolder.tvAppName.setText(campaign.campName);
                String desc = "Install and Use";
                // A share copy shows the per-friend referral amount held in region, which
                // parseCampResponse fills from camp_share_amount.
                if (campaign.isShareCopy) {
                    viewHolder.tvReferrer.setVisibility(View.VISIBLE);
                    viewHolder.tvAmount.setText(BaseActivity.getLABLE_AMOUNT(ScreenOfferOld.this) + BaseActivity.getConvertedAmount(ScreenOfferOld.this, campaign.region) + " / Friend");
                    desc = "Referrer Amount per Friend";
                }
                else {
                    viewHolder.tvReferrer.setVisibility(View.INVISIBLE);

                    desc = "Install and Use";
                    // Only CPI offers say "Install and Use"; every other type, including an
                    // empty one, says "Read instruction and Use".
                    String campType = campaign.campType;
                    if(!TextUtils.isEmpty(campType) && campType.toLowerCase().equals(CampaignManager.typeCpi))
                        desc = "Install and Use";
                    else
                        desc = "Read instruction and Use";

                    // A numeric payout is shown with the currency label and conversion; text that
                    // does not parse, such as "Free", is shown as it is.
                    try{
                        Double amount = Double.parseDouble(campaign.getTotalPayout());
                        Log.i("",amount+" is a number");
                        viewHolder.tvAmount.setText(BaseActivity.getLABLE_AMOUNT(ScreenOfferOld.this) + BaseActivity.getConvertedAmount(ScreenOfferOld.this, campaign.getTotalPayout()));
                    } catch(NumberFormatException nfe) {
                        viewHolder.tvAmount.setText(campaign.getTotalPayout());
                    }
                }
                viewHolder.tvSubText.setText(desc);

                // The feature badge needs status "1" and a real offer, so share copies never show
                // it.
                if (!TextUtils.isEmpty(campaign.status) && campaign.status.equals("1") && !campaign.isShareCopy) {// Feature App
                    viewHolder.ivFeature.setVisibility(View.VISIBLE);
                    viewHolder.tvFeature.setVisibility(View.GONE);
                } else {
                    viewHolder.ivFeature.setVisibility(View.GONE);
                    viewHolder.tvFeature.setVisibility(View.GONE);
                }
                // parseCampResponse stores the image link in description, so that is what gets
                // loaded.
                final String campImage = campaign.description;
                imgLoader.displayImage(campImage, viewHolder.imgIcon, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The default logo goes in as soon as loading starts, so a recycled row
                        // never shows the previous campaign's icon while the new one loads.
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        viewHolder.imgIcon.setImageBitmap(loadedImage);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });

                // Share copies open the share sheet through shareCamp; real offers log the click
                // and open ScreenOfferDetails with the campaign as an extra.
                viewHolder.llCampItem.setTag(position);
                viewHolder.llCampItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (campaign.isShareCopy) {
                            shareCamp(campaign);
                        }
                        else {
                            // Redirect to Detail page
                            EventManager.logEventWithValue(EventManager.offerPage, EventManager.offerClick, EventManager.valueClick, campaign.campName);
                            Intent i = new Intent(ScreenOfferOld.this, ScreenOfferDetails.class);
                            i.putExtra("details", campaign);
                            startActivity(i);
                        }
                    }
                });
            } else{
                Logger.logMessage("GetView","Position:::::"+position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Campaign and more-offers rows are inflated fresh; the social and footer rows reuse
            // single views owned by the activity.
            if(viewType == viewTypeCamp) {
                View v = inflater.inflate(R.layout.item_camp_list,viewGroup, false);
                return new ViewHolder(v);
            } else if(viewType == viewTypeSocial) {
                // The social view is inflated once and reused. setUpSocialPage is called here
                // because its earlier call returned while the view was still null.
                if(socialFollowView==null) {
                    socialFollowView = inflater.inflate(R.layout.include_social_pages_new, viewGroup, false);
                    setUpSocialPage();
                }
                return new ViewHolderSocialFollow(socialFollowView);
            } else if(viewType == viewTypeMoreOffers){
                View v = inflater.inflate(R.layout.item_more_offers,viewGroup, false);
                return new ViewHolderMoreOffers(v);
            } else{
                // Wraps footerView, which onCreate inflated and loadHandler gave to the wall
                // handler through nat.
                return new ViewHolderVistaAds(footerView);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvFeature;
            public ImageView ivFeature;
            public TextView tvAppName;
            public TextView tvSubText;
            public TextView tvAmount;
            public TextView tvReferrer;
            public ImageView imgIcon;
            LinearLayout llCampItem;

            ViewHolder(View view) {
                super(view);
                tvFeature = view.findViewById(R.id.tvFeature);
                ivFeature = view.findViewById(R.id.ivFeature);
                tvAppName = view.findViewById(R.id.tvAppName);
                tvSubText = view.findViewById(R.id.tvSubText);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvReferrer = view.findViewById(R.id.tvReferrer);
                imgIcon = view.findViewById(R.id.imgIcon);
                llCampItem = view.findViewById(R.id.llCampItem);
            }
        }
        public class ViewHolderSocialFollow extends RecyclerView.ViewHolder {
            ViewHolderSocialFollow(View view) {
                super(view);
            }
        }
        /**
         * The GameZop card inside the footer opens the list version of GameZop through
         * onGameZopClickList.
         */
        public class ViewHolderVistaAds extends RecyclerView.ViewHolder {
            ViewHolderVistaAds(View view) {
                super(view);
                view.findViewById(R.id.cardViewGameZop).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGameZopClickList();
                    }
                });
            }
        }
        /**
         * The more-offers row shows the stored Ayet text, and a tap anywhere on the row opens the
         * Ayet offerwall.
         */
        public class ViewHolderMoreOffers extends RecyclerView.ViewHolder {
            ViewHolderMoreOffers(final View view) {
                super(view);
                String ayetText = sharedPref.getString(AppPreferences.ayetOfferText);
                String ayetText1 = sharedPref.getString(AppPreferences.ayetOfferText1);

                ((TextView)view.findViewById(R.id.tvAyetText1)).setText(ayetText);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAyetOfferwall();
                    }
                });
            }
        }
    }

    /**
     * Reports one social follow to the server and applies the balances that come back.
     * submitSocialType creates and starts it.
     */
    private class SocialFollowSubmitTask extends AsyncTask<String, Void, Boolean> {
        Context context;
        String responseBody;
        boolean success = false;
        String socialType;

        public SocialFollowSubmitTask(Context context,String type) {
            this.context = context;
            this.socialType = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                String deviceId = AppUtils.getAndroidId(context);
                AppPreferences appPref = new AppPreferences(context);
                String userId = appPref.getString(AppPreferences.userIdKey);

                ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                postParameters.add(new BasicNameValuePair("user_id",userId));
                postParameters.add(new BasicNameValuePair("social_type",socialType));
                postParameters.add(new BasicNameValuePair("device_id",deviceId));

                // postForm runs on the background thread and sends user_id, social_type and the
                // Android id as form fields.
                responseBody = AppUtils.postForm("social_follow_submit.php", postParameters, context);
                Logger.logMessage("Response","Response:::: " +responseBody);
            } catch (Error e) {
                e.printStackTrace();
            }
            // Success means a non-empty body that does not contain the invalid-user text; a null
            // body or a body with that text counts as failure.
            if (responseBody != null && !responseBody.equals("") && !responseBody.contains(context.getResources().getString(R.string.txt_InvalidUser))) {
                success = true;
            } else if(responseBody != null && responseBody.contains(context.getResources().getString(R.string.txt_InvalidUser))) {
                String msg = context.getResources().getString(R.string.txt_InvalidUserMessage);
                success = false;
            }else {
                success = false;
            }
            return success;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask does not call onPostExecute for a cancelled task, so a replaced submission
            // never changes the screen. The reply must be JSON whose result is "true",
            // case-insensitive, for balances to change.
            if (result && !TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    String status = jsonObj.getString("result");
                    String msg = jsonObj.optString("msg","");

                    if (status != null && status.toLowerCase().equals("true")) {
                        if(!AppUtils.isNullOrNullString(msg))
                            AppUtils.showToast(ScreenOfferOld.this,msg);

                        // Balances sit under updated_amount as u_current_amount and
                        // u_total_amount. An empty or missing value keeps the stored balance, and
                        // updateAmountUI then redraws the totals.
                        JSONObject updatedAmount= jsonObj.optJSONObject("updated_amount");
                        if(updatedAmount!=null){
                            String currentAmount=updatedAmount.optString("u_current_amount","");
                            if(!AppUtils.isNullOrNullString(currentAmount))
                                sharedPref.setCurrentBalance(currentAmount);

                            String totalAmount=updatedAmount.optString("u_total_amount","");
                            if(!AppUtils.isNullOrNullString(totalAmount))
                                sharedPref.setTotalBalance(totalAmount);

                            updateAmountUI();
                        }
                    } else {
                        if(!AppUtils.isNullOrNullString(msg))
                            AppUtils.showToast(ScreenOfferOld.this,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the campaign list. The network call and parsing run on the background thread, and
     * binding, intent routing and follow-up checks run on the main thread.
     */
    private class CampListLoader extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits for onPostExecute, which dismisses it.
            progressDialog = new ProgressDialog(ScreenOfferOld.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
            String userId = sharedPref.getString(AppPreferences.userIdKey);
            postParameters.add(new BasicNameValuePair("user_id", userId));
            // Posts the stored user id to the campaign list endpoint.
            String response = AppUtils.postForm("get_camp_list_new.php", postParameters, ScreenOfferOld.this);
            // A null or empty response returns false without touching campList.
            if (response != null && !response.equals("")) {
                return parseCampResponse(response);
            } else {
                if(response != null && response.contains(getResources().getString(R.string.txt_InvalidUser))) {
                    String msg = getResources().getString(R.string.txt_InvalidUserMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // onPostExecute ignores result and binds whatever campList holds, which is the old
            // list when the load failed early.
            if (campList == null)
                campList = new ArrayList<Campaign>();

            updateGameZopUI();
            // A new adapter is created on each load and shares the campList reference, which is
            // why updateList edits that list in place.
            adapter = new OfferAdapter(ScreenOfferOld.this, campList);
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
            updateAmountUI();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the adapter is bound, because redirectToDetailScreen needs campHashList
            // to be filled.
            handleIntentType();

            try {
                // parseCampResponse put the check-in JSON on this tag from the background thread;
                // it is parsed and drawn here on the main thread.
                final String checkInAmount = (String) checkInViewFull.getTag(R.id.check_in_amount_list);
                if (checkInAmount != null) {
                    CheckInActivity.parseCampDetails(ScreenOfferOld.this, checkInAmount);
                    checkInViewFull.updateView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // These steps run after every load in this order: ads, device token submission, the
            // old-app prompt and the update check.
            loadAds(ScreenOfferOld.this);
            MyFirebaseMessagingService.submitDeviceToken(ScreenOfferOld.this);
            uninstallPreviousApp();
            checkForUpdate();
        }

        /**
         * Routes the launch intent's "type" extra to a screen or action. Without the extra, it
         * shows either the pending rating dialog or the feature dialog.
         */
        private void handleIntentType() {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("type")) {
                String type = bundle.getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("3"))
                        openNavigationItems(NAV_TYPE_CLICK_OFFERS);
                    else if (type.equals("5"))
                        openNavigationItems(NAV_TYPE_PlayNow);
                    else if (type.equals("10")) {
                        showAyetFromNotification = true;
                        openAyetOfferwall();
                    }
                    else if (type.equals("4") || type.equals("9")) {
                        // Type "9" with a camp_id shows the rating dialog and then opens the offer
                        // detail; type "4", or "9" without an id, shows only the rating dialog.
                        if(type.equals("9") &&(bundle != null && bundle.containsKey("camp_id"))){
                            BaseActivity.onRateDialogOpen(ScreenOfferOld.this,true);
                            redirectToDetailScreen(bundle);
                        }else {
                            BaseActivity.onRateDialogOpen(ScreenOfferOld.this,true);
                        }
                    } else if (type.equals("6"))
                        redirectToDetailScreen(bundle);
                    else if(type.equals("11")){
                        // The referral share waits one second, posted on the main-thread handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onReferrelClick(null);
                            }
                        },1000);
                    }
                    else if(type.equals("7"))
                        openNavigationItems(NAV_TYPE_COUPON_OFFERS);
                    // Setting the type to "-1" stops a later reload from repeating the action.
                    // Because the key stays present, the rating and feature branch below is
                    // skipped as well.
                    getIntent().putExtra("type", "-1");
                }
            } else {
                // The rating dialog is shown once for the stored flag, which is then cleared;
                // later plain launches show the feature dialog instead.
                if (sharedPref.getBoolean(AppPreferences.needToShowRatingDialog)) {
                    BaseActivity.onRateDialogOpen(ScreenOfferOld.this,true);
                    sharedPref.saveBoolean(AppPreferences.needToShowRatingDialog, false);
                } else {
                    showFeatureCampDialog();
                }
            }
        }



        /**
         * Returns true and shows the update prompt when the installed version is lower than the
         * stored liveVersionCode. For example, "12" against 14 prompts, while a version string
         * that is not a plain integer throws and returns false.
         */
        public boolean checkForUpdate(){
            try{
                if (Integer.parseInt(AppUtils.getAppVersionString(ScreenOfferOld.this)) < sharedPref.getInt(AppPreferences.liveVersionCode)) {
                    showUpdateNotification();
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
        
        /**
         * Shows the update dialog using the stored redirect URL and the app_name string from
         * io.presage.R.
         */
        private void showUpdateNotification() {
            try {
                String redirectUrl = sharedPref.getString(AppPreferences.updateRedirectUrl);
                String message = "There is a new Update of '" + getString(io.presage.R.string.app_name) + "' available on the Store.";
                AppUtils.showInputDialog(message, ScreenOfferOld.this, redirectUrl, true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Runs on the loader thread and writes campList, campHashList, featureCamp and the
         * check-in tag. It returns true, and saves the raw response, only when user_amount and
         * camp_list both parse.
         */
        private boolean parseCampResponse(String response) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                // A missing user_amount object throws here and drops to the outer catch, which
                // returns false.
                saveNewAmountDetails(jsonObj.getJSONObject("user_amount"));

                try {
                    // Check-in details are optional; a failure here is printed and does not stop
                    // the campaign parse.
                    if (jsonObj.has("checkin_details")) {
                        String checkInDetails = jsonObj.getJSONObject("checkin_details").toString();
                        if (!TextUtils.isEmpty(checkInDetails)) {
                            checkInViewFull.setTag(R.id.check_in_amount_list, checkInDetails);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    // A new list is filled here, so the adapter keeps the one it shows until
                    // onPostExecute binds this one. If camp_list is missing, the JSONException
                    // returns false and leaves the list empty. A missing user_amount throws
                    // earlier and leaves the old list intact.
                    campList = new ArrayList<Campaign>();
                    JSONArray jArray = jsonObj.getJSONArray("camp_list");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        String pkg = jObj.optString("camp_pkg_name");

                        Campaign camp = new Campaign(null);
                        // Campaign fields do not share the JSON key names. campId is the
                        // campHashList key, campName is shown as the title and packageName drives
                        // the install checks. description holds camp_img_link, region holds
                        // camp_share_amount, status holds is_feature and type holds
                        // camp_share_link. The adapter, shareCamp, updateList and
                        // redirectToDetailScreen all read these pairings.
                        camp.campId = jObj.optString("camp_id");
                        camp.campName = jObj.optString("camp_name");
                        camp.packageName = pkg;
                        camp.description = jObj.optString("camp_img_link");
                        camp.iconUrl = jObj.optString("camp_redirect_link");
                        camp.clickUrl = jObj.optString("camp_cost");
                        camp.extraBonus = jObj.optString("camp_pay_cost");
                        camp.payout = jObj.optString("display_amount","0.0");
                        camp.bonus = jObj.optString("camp_instant_amount","0.0");

                        camp.campType = jObj.optString("camp_type");
                        camp.category = jObj.optString("camp_desc");
                        camp.endDate = jObj.optString("time_duration");
                        camp.country = jObj.optString("camp_is_own");

                        String showShare = jObj.optString("need_to_share");
                        camp.osVersion = showShare;
                        camp.language = jObj.optString("share_txt");
                        camp.region = jObj.optString("camp_share_amount");
                        camp.tracking = jObj.optString("check_in_amount");
                        camp.status = jObj.optString("is_feature");
                        camp.type = jObj.optString("camp_share_link");
                        // Real offers always start with isShareCopy false. Only the share copies
                        // below set it to true.
                        camp.isShareCopy = false;
                        camp.imageUrl = jObj.optString("is_active");
                        camp.previewUrl = jObj.optString("is_active_for_day");

                        camp.rewardText = jObj.optString("camp_ret_desc");
                        camp.termsUrl = jObj.optString("camp_ret_price");
                        camp.extra = jObj.optString("camp_ret_days");
                        camp.notes = jObj.optString("updated_date");

                        // Offers whose package is already installed, and the older package that
                        // uninstallPreviousApp handles, are left out of both campList and
                        // campHashList.
                        if (!AppUtils.isPackageInstalled(pkg, ScreenOfferOld.this) && !pkg.equals("com.winsoftware.playandrecharge")) {
                            campList.add(camp);
                            campHashList.put(camp.campId, camp);
                            if (featureCamp == null && !TextUtils.isEmpty(camp.status) && camp.status.equals("1"))
                                featureCamp = camp;
                        }

                        // When need_to_share is "1", a share copy is added right after the offer,
                        // whether or not the offer itself was added.
                        if (!TextUtils.isEmpty(showShare) && showShare.equals("1")) {
                            // The copy is built from camp and only changes isShareCopy, so it
                            // shows the same campaign as a referral row.
                            Campaign shareCamp = new Campaign(camp);
                            shareCamp.isShareCopy = true;
                            campList.add(shareCamp);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return false;
                }
                // The raw response is stored under campListResponse only after a full parse.
                sharedPrefManager.saveString(AppPreferences.campListResponse, response);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Only logs. The social request codes passed to startActivityForResult do not trigger anything
     * here, because the follow is submitted from onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String msg = "onActivityResult::: requestCode: "+requestCode+" :: resultCode:"+resultCode;
        Logger.logMessage("",msg);

    }

    /**
     * Clears Instance, unregisters every receiver and resets InterstitialAds before the framework
     * tears down the activity.
     */
    @Override
    protected void onDestroy() {
        Instance = null;
        unregisterReceiver();
        InterstitialAds.reset();
        super.onDestroy();
    }


    /**
     * Builds the Mintegral wall handler on nat with brand colors, button drawables and the title
     * text. It must run after onCreate has assigned nat from footerView.
     */
    public void loadHandler() {
        Map<String, Object> properties = MtgWallHandler.getWallProperties("YOUR_MINTEGRAL_APP_ID", mAppWallUnitId);
        properties.put("wall_navigation_color", R.color.bg_center_color);
        properties.put("wall_title_background_color", R.color.bg_center_color);
        properties.put("wall_tab_background_id", R.color.bg_center_color);
        properties.put("wall_button_background_id", R.drawable.bg_btn_purpole_gradient);
        properties.put("wall_tab_unselected_text_color", "#ffffff");
        properties.put("wall_tab_line_background_id", com.app.arcinfoway.privacy.R.color.white);
        properties.put("wall_title_logo_text", "RECOMMENDED APPS");
        // COMPLEX_UNIT_PX returns its input unchanged and getDimension already gives pixels, so
        // the title size is large_text_size in pixels, cut to an int.
        properties.put("wall_title_logo_text_size", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size), getResources().getDisplayMetrics()));


        // The handler is bound to nat, the container that openWall later clicks.
        mtgHandler = new MtgWallHandler(properties, this, nat);

        // The custom layout's image view is tagged "imageview" before being given to the handler
        // as its layout.
        View customerView = getLayoutInflater().inflate(R.layout.include_vista_ads, null);
        customerView.findViewById(R.id.imageview).setTag("imageview");

        mtgHandler.setHandlerCustomerLayout(customerView);
        mtgHandler.load();

        // Starts the preload and the pulse animation once the handler is set up.
        loadNativeVistaAds();
    }

    /**
     * Forwards to the Ayet entry block's click; llAppOfTheDay is assigned only in
     * showNativeAdsImage.
     */
    public void onAppNextNativClick(View v) {
        llAppOfTheDay.performClick();
    }

    /**
     * An open drawer closes first. Otherwise, a pending check-in shows the rating dialog once
     * instead of finishing the screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            if(isUserCheckIn){
                onRateDialogOpen(this,false);
                isUserCheckIn = false;
            }
            else
                finish();
        }
    }

    /**
     * The order matters: the window feature and the AdinCube key come before super.onCreate. The
     * content view must exist before initializeComponents looks up views. footerView and nat must
     * exist before loadHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.enableWindowFeature(this);
        com.adincube.sdk.AdinCube.setAppKey("YOUR_OGURY_ASSET_KEY");
        super.onCreate(savedInstanceState);
        Instance = this;
        act = this;

        setContentView(R.layout.offer_list_recyclerview);
        updateWindow();

        // The image loader is fetched before the list can bind, since OfferAdapter uses it for
        // every campaign icon.
        imgLoader = ImageLoaderHolder.getImageLoader(this);
        getDrawerLayout();
        initializeComponents();

        removeNotifications();

        // Inflated without a parent because it becomes the last RecyclerView row through
        // ViewHolderVistaAds.
        footerView = getLayoutInflater().inflate(R.layout.include_vista_ads_view, null);
        nat = (ViewGroup) footerView.findViewById(R.id.nat);

        loadHandler();

        // An empty listener makes llMainOffer clickable, so it takes taps that would otherwise
        // reach views behind it.
        findViewById(R.id.llMainOffer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        footerView.findViewById(R.id.cardViewMoreNonIncent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaListClick);
                openWall();
            }
        });
        findViewById(R.id.viewMobVistaCheckIn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickAlt, EventManager.mobVistaCheckInClick);
                openWall();
            }
        });

        footerView.findViewById(R.id.llMoreOffers).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showVideoAds();
            }
        });
        // Each third-party source starts only when its preference flag is on; AppLovin also
        // preloads video ads through loadVideoAds.
        if (sharedPref.getBoolean(AppPreferences.isAyetOfferActive))
            loadAyetSDK();

        if (sharedPref.getBoolean(AppPreferences.isApplovinOfferActive)) {
            AppLovinSdk.initializeSdk(this);
            loadVideoAds();
        }


        // When the Mobvista flag is off, the gift icon and the footer block are hidden.
        if (!sharedPref.getBoolean(AppPreferences.isMobvistaOfferActive)) {
            findViewById(R.id.ivGift).setVisibility(View.GONE);
            footerView.findViewById(R.id.llFooterView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ivGift).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.llFooterView).setVisibility(View.VISIBLE);
        }
        // Returns early here, since the social row is not inflated until the adapter creates it.
        setUpSocialPage();

        findViewById(R.id.ivGift).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickB, EventManager.mobVistaTopClick);

                openWall();
            }
        });
        // The wallet icon and the amount text both open MyWalletActivity through
        // redirectToActivity.
        findViewById(R.id.ivWallet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ScreenOfferOld.this, MyWalletActivity.class);
                redirectToActivity(ScreenOfferOld.this, it, 1, false,false);
            }
        });
        findViewById(R.id.tvWalletAmount).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ScreenOfferOld.this, MyWalletActivity.class);
                redirectToActivity(ScreenOfferOld.this, it, 1, false,false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The wallet item returns true as handled. The gift item opens the wall and still falls
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_wallet) {
            Intent it = new Intent(this, MyWalletActivity.class);
            redirectToActivity(this, it, 1, false,false);
            return true;
        } else if (id == R.id.action_gift) {
            EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickB, EventManager.mobVistaTopClick);
            openWall();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the pending submit keeps it from running while the screen is hidden; clickType
     * stays set, so the next resume schedules it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * Opens the rating dialog; the view argument is unused, so layout clicks can call it directly.
     */
    public void onRateClick(View view){
        BaseActivity.onRateDialogOpen(this, false);
    }


    /**
     * Shares through PKG_WHATS_APP when that package is installed, otherwise opens
     * ScreenSocialIncent. The view is unused, so the delayed type "11" call passes null.
     */
    public void onReferrelClick(View view) {
        if(AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP,this))
            createShareImg(this, ScreenSocialIncent.PKG_WHATS_APP);
        else {
            Intent it = new Intent(this, ScreenSocialIncent.class);
            startActivity(it);
        }
    }

    /**
     * Returning to the screen clears both third-party flags, schedules any pending social
     * submission and reloads the list when a refresh was requested.
     */
    @Override
    protected void onResume() {
        isThirdPartyScreenOpen = false;
        isAyetOpen = false;
        submitSocial();
        if (need_to_refresh_list) {
            need_to_refresh_list = false;
            new CampListLoader().execute();
        }
        super.onResume();
    }

    /**
     * Shows the Ayet wall when the SDK is ready and resets the related flags. Before the SDK is
     * ready, a notification launch gets a "please wait" toast, because userBalanceInitialized will
     * open the wall; any other caller gets a "not loaded" toast.
     */
    public void openAyetOfferwall() {
        try {
            if (AyetSdk.isInitialized()) {
                AyetSdk.showOfferwall(getApplication(), "default_offerwall");
                isAyetOpen = true;
                showAyetFromNotification = false;
                isThirdPartyScreenOpen = false;
            } else if(showAyetFromNotification){
                AppUtils.showToastDuration(this, "Please wait... Offer Loading...", true);
            }
            else {
                AppUtils.showToast(this, "Offer not loaded. Please try again");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a third-party screen as open, then opens the wall and logs an analytics event with the
     * user id as both item id and item name.
     */
    public void openWall() {

        isThirdPartyScreenOpen = true;

        // Simulates a tap on nat, the container handed to MtgWallHandler in loadHandler.
        nat.performClick();
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, userId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, userId);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VistaWallOpen");
            mFirebaseAnalytics.logEvent("VistaOpenWall", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so that callers on any thread can show or hide the footer's video
     * entry.
     */
    public void showHideVideoLayout(final int visibility) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                footerView.findViewById(R.id.llMoreOffers).setVisibility(visibility);
            }
        });
    }

    /**
     * Filters on a background thread and swaps campList on the main thread. It drops the entry
     * whose campId equals pkgName, any entry with an empty packageName and any whose package is
     * now installed. Share rows copy packageName, so they go with their offer.
     */
    public void updateList(final String pkgName) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Builds the kept entries into a new list off the main thread, because
                        // isPackageInstalled is called once for every entry.
                        final ArrayList<Campaign> tempList = new ArrayList<Campaign>();
                        Campaign campaign;
                        for (int i = 0; i < campList.size(); i++) {
                            campaign = campList.get(i);
                            if (!campaign.campId.equals(pkgName) && !AppUtils.isNullOrNullString(campaign.packageName) && !AppUtils.isPackageInstalled(campaign.packageName, ScreenOfferOld.this))
                                tempList.add(campaign);
                        }

                        // The swap is posted to the main thread, since the adapter must only see
                        // changes there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The list is cleared and refilled in place because the
                                    // adapter holds this same reference; assigning a new list
                                    // would leave the adapter showing the old one. Before the
                                    // first load the adapter is null, and the exception is logged.
                                    campList.clear();
                                    campList.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the three registered actions. "freem_recharge_update_amount" redraws balances and
     * the video-ads action plays an ad. Any other action, such as "check_in_updateAmount", stores
     * both balances when both extras are present and sets isUserCheckIn, without redrawing.
     */
    BroadcastReceiver updateCheckInAmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("freem_recharge_update_amount")) {
                updateAmountUI();
            }
            else if(intent.getAction().equals(TransferCreditsDialog.ACTION_SHOW_VIDEO_ADS)){
                showVideoAds();
            }
            else {
                // Both current_bal and total_bal must be present; a broadcast with only one of
                // them changes nothing.
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("current_bal") && bundle.containsKey("total_bal")) {
                    String currentAmount = bundle.getString("current_bal");
                    sharedPref.setCurrentBalance(currentAmount);
                    String totalAmount = bundle.getString("total_bal");
                    sharedPref.setTotalBalance(totalAmount);
                    isUserCheckIn = true;
                }
            }
        }
    };
    /**
     * Turns check-in ad broadcasts into analytics events. Each action maps to its own event, and
     * the fail action also logs its error code.
     */
    private BroadcastReceiver checkInAdsActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CheckInActivity.ACTION_ADS_CLICK)) {
                EventManager.logEvent(EventManager.oguruyAds, EventManager.checkInOguruy, EventManager.checkInAdClick);
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_OPEN)) {
                EventManager.logEvent(EventManager.oguruyAds, EventManager.checkInOguruy, EventManager.checkInAdOpen);
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_FAIL)) {
                // A fail broadcast without a code extra is logged with 0.
                int code = intent.getIntExtra("code", 0);
                EventManager.logEventWithValue(EventManager.oguruyAds, EventManager.checkInOguruy, EventManager.checkInAdFailValue, code + "");
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_LOAD)) {
                EventManager.logEvent(EventManager.oguruyAds, EventManager.checkInOguruy, EventManager.checkInAdLoad);
            }
        }
    };


}
