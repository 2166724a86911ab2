/*
 * Hosts the main offer screen: it inflates the layout, creates preferences, broadcast receivers
 * and the offer fragments, then starts each offerwall or ad SDK only when its preference flag is
 * set. Bottom navigation switches between two offer fragments by hiding one and showing the other,
 * and `mFragment` tracks which one is visible. Broadcasts update the stored balances, trigger
 * video ads or log check-in ad events. The static `Instance` and `isThirdPartyScreenOpen` are
 * shared with other classes. `onResume` clears the "wall open" flags, and `onDestroy` clears
 * `Instance` and unregisters every receiver registered here.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.TransferCreditsDialog;
import com.applovin.sdk.AppLovinSdk;
import com.ayetstudios.publishersdk.AyetSdk;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgWallHandler;
import com.winsofttech.freemobilerecharge.ninegame.R;

import app.ads.InterstitialAds;
import free.mobile.vollet.com.Fragments.FragmentMoreOfferList;
import free.mobile.vollet.com.Fragments.FragmentOfferList;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.receivers.AppInstallBroadcastReceiver;
import free.mobile.vollet.com.receivers.AppUnInstallBroadcastReceiver;
import free.mobile.vollet.com.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenOffer extends BaseActivity
{
    /**
     * Read from preferences in initializeComponents and sent as both item id and item name in the
     * wall-open analytics event.
     */
    private String userId;
    /**
     * Static so other classes can read it through the accessors even when no instance exists;
     * openWall sets it, and onResume and openAyetOfferwall clear it.
     */
    private static boolean isThirdPartyScreenOpen = false;
    /**
     * Set in onCreate and cleared first in onDestroy, so it is null whenever no offer screen is
     * alive; static callers must check for null.
     */
    public static ScreenOffer Instance = null;

    /**
     * Created and loaded in loadMintegralHandler, bound to the nat1 view that openWall later
     * clicks.
     */
    private MtgWallHandler mtgHandler;
    private BottomNavigationView bottomNavigationView;
    private FragmentOfferList fragmentOfferList;
    private FragmentMoreOfferList fragmentMoreOfferList;
    /**
     * The fragment currently shown; the navigation listener hides it before showing the selected
     * one, then replaces it.
     */
    private Fragment mFragment;

    /**
     * Created only on API 26 and above in initializeComponents and null otherwise, which
     * unregisterReceiver checks before unregistering.
     */
    private AppInstallBroadcastReceiver appInstallBroadcastReceiver = null;
    private AppUnInstallBroadcastReceiver appUninstallBroadcastReceiver = null;

    // native ads
    private ViewGroup nat1;
    /**
     * True once the Ayet offerwall has been shown; onResume resets it when the user comes back to
     * this screen.
     */
    public boolean isAyetOpen = false;
    /**
     * The same unit id feeds both the wall properties and the native preload, so both requests
     * target one placement.
     */
    public final String mAppWallUnitId = "31498";

    // Dialog asking to uninstall the old version of the application
    ConfirmDialog dialogAlertWithTwoButton;

    /**
     * When true, the Ayet init callback opens the offerwall as soon as the SDK is ready, and the
     * toast asks the user to wait instead of retry; cleared once the wall opens.
     */
    public boolean showAyetFromNotification = false;
    /**
     * Created in initializeComponents; anything that reads it before that call in onCreate would
     * hit null.
     */
    private AppPreferences sharedPref;

    /**
     * Set when a broadcast carries both balances; onBackPressed then shows the rate dialog once
     * instead of finishing.
     */
    boolean isUserCheckIn = false;
    /**
     * Dispatches on the action: an amount update refreshes the UI, the transfer dialog's action
     * shows video ads, and any other registered action (such as "check_in_updateAmount") is
     * treated as a balance update read from the extras.
     */
    BroadcastReceiver updateCheckInAmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if(intent.getAction().equals("freem_recharge_update_amount")) {
                updateAmountUI();
            }
            else if(intent.getAction().equals(TransferCreditsDialog.ACTION_SHOW_VIDEO_ADS)) {
                showVideoAds();
            }
            else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Both keys must be present; an intent carrying only one balance is ignored,
                    // so the two stored balances are always written together. For example, extras
                    // current_bal "10" and total_bal "50" store both values and arm the rate
                    // dialog.
                    if (bundle.containsKey("current_bal") && bundle.containsKey("total_bal")) {
                        String current_bal = bundle.getString("current_bal");
                        sharedPref.setCurrentBalance(current_bal);
                        String total_bal = bundle.getString("total_bal");
                        sharedPref.setTotalBalance(total_bal);
                        isUserCheckIn = true;
                    }
                }
            }
        }
    };

    /**
     * Maps each of the four check-in ad actions to an analytics event under the same category and
     * label; any other action is ignored.
     */
    private BroadcastReceiver checkInAdsActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if(intent.getAction().equals(CheckInActivity.ACTION_ADS_CLICK)) {
                EventManager.logEvent(EventManager.oguruyAds,EventManager.checkInOguruy,EventManager.checkInAdClick);
            }
            else if(intent.getAction().equals(CheckInActivity.ACTION_ADS_OPEN)) {
                EventManager.logEvent(EventManager.oguruyAds,EventManager.checkInOguruy,EventManager.checkInAdOpen);
            }
            else if(intent.getAction().equals(CheckInActivity.ACTION_ADS_FAIL)) {
                // A missing code defaults to 0 and is logged as text, so code 3 is sent as "3".
                int errorCode = intent.getIntExtra("code",0);
                EventManager.logEventWithValue(EventManager.oguruyAds,EventManager.checkInOguruy,EventManager.checkInAdFailValue,""+errorCode);
            }
            else if(intent.getAction().equals(CheckInActivity.ACTION_ADS_LOAD)) {
                EventManager.logEvent(EventManager.oguruyAds,EventManager.checkInOguruy,EventManager.checkInAdLoad);
            }
        }
    };

    /**
     * Both fragments stay attached and only their visibility changes, so each keeps its view state
     * across tab switches; committing allowing state loss lets this run after the state has been
     * saved.
     */
    private void hideShowFragment(Fragment hideFragment, Fragment showFragment) {
        mFragmentManager.beginTransaction().hide(hideFragment).show(showFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the fragment hidden and on the back stack; the caller then reveals it through
     * hideShowFragment.
     */
    private void addHideFragment(Fragment addFragment, String tag) {
        mFragmentManager.beginTransaction().add(R.id.frame_layout, addFragment, tag).addToBackStack(null).hide(addFragment).commitAllowingStateLoss();
    }

    /**
     * Returns early while finishing so no fragment is touched during teardown; otherwise it shows
     * the native image in the offer list and makes the Ayet offers visible in mainGlobalFragment,
     * each only when present.
     */
    private void displayAyetOption(int delayInSec) {
        if (isFinishing()) return;
        if (FragmentOfferList.getInstance() != null) {
            FragmentOfferList.getInstance().showNativeAdsImage();
        }
        if (mainGlobalFragment != null) mainGlobalFragment.visibleAyetOffers();
    }

    public static ScreenOffer getInstance() {
        return Instance;
    }

    // Opens the page in the Facebook app when installed, otherwise in the browser
    public static void openFacebookPage(Context context, String pageUrl) {
        try {
            // Takes the text after the last slash, so ".../somepage" gives "somepage"; a URL with
            // no slash yields the whole string, and one ending in a slash yields an empty id.
            String pageId = pageUrl.substring(pageUrl.lastIndexOf('/') + 1);
            Intent intent;
            try {
                // getPackageInfo throws when the package is not installed, and that exception is
                // what selects the web URL below.
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
            }
            // The outer catch also covers startActivity failing for lack of a handler; the click
            // event is logged only after a successful start.
            context.startActivity(intent);
            EventManager.logEvent(EventManager.offerPage, EventManager.fbClickAlt, EventManager.fbClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAyetOpen() {
        return isAyetOpen;
    }

    /**
     * If the SDK is already initialized, the options are shown at once; otherwise init is started
     * and the callback shows them, and opens the wall when a notification asked for it.
     */
    private void loadAyetSDK() {
        String userId = sharedPref.getString(AppPreferences.userIdKey);
        if (AyetSdk.isInitialized())
            displayAyetOption(0);
        else {
            // Prefers the application instance held by FrechargeApplication and falls back to this
            // activity's application.
            AyetSdk.init(FrechargeApplication.getInstance() != null ? FrechargeApplication.getInstance() : this.getApplication(), userId, new UserBalanceCallback() {
                @Override
                public void userBalanceInitialized(SdkUserBalance userBalance) {
                    Log.d("AyetSdk", "userBalanceInitialized - available balance: " + userBalance.getAvailableBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - spent balance: " + userBalance.getSpentBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - pending balance: " + userBalance.getPendingBalance());
                    displayAyetOption(0);

                    if (showAyetFromNotification) {
                        openAyetOfferwall();
                    }
                }

                @Override
                public void userBalanceChanged(SdkUserBalance userBalance) {
                    Log.d("AyetSdk", "userBalanceChanged - available balance: " + userBalance.getAvailableBalance());
                }


                @Override
                public void initializationFailed() {
                    Logger.logMessage("Ayet SDK", "initializationFailed");
                }
            });
        }
    }

    /**
     * Guards loadMintegralSDK so SDK init runs at most once per instance of this activity, while
     * the handler is loaded on every call.
     */
    boolean isMIntegralSDKinit = false;
    /**
     * Builds the wall's look from colour, drawable and text-size properties, binds the handler to
     * nat1 with a custom layout, loads it, then preloads the native unit with the same unit id.
     */
    public void loadMintegralHandler() {
        Map<String, Object> preloadMap = MtgWallHandler.getWallProperties("69008", mAppWallUnitId);
        preloadMap.put("wall_navigation_color",R.color.bg_center_color);
        preloadMap.put("wall_title_background_color",R.color.bg_center_color);
        preloadMap.put("wall_tab_background_id",R.color.bg_center_color);
        preloadMap.put("wall_button_background_id",R.drawable.bg_btn_purpole_gradient);
        preloadMap.put("wall_tab_unselected_text_color","#ffffff");
        preloadMap.put("wall_tab_line_background_id",com.app.arcinfoway.privacy.R.color.white);
        preloadMap.put("wall_title_logo_text","RECOMMENDED APPS");
        // Converting with COMPLEX_UNIT_PX returns the pixel value unchanged, so the size is
        // getDimension's pixels truncated to int; for example, 18.7 px becomes 18.
        preloadMap.put("wall_title_logo_text_size",(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.large_text_size),
                getResources().getDisplayMetrics()));
        mtgHandler = new MtgWallHandler(preloadMap, this,nat1);
        View customerView = getLayoutInflater().inflate(R.layout.include_vista_ads,null);
        View vImage = customerView.findViewById(R.id.imageview);
        // The image view inside the custom layout is tagged "imageview" before the layout is
        // handed to the handler.
        vImage.setTag("imageview");

        mtgHandler.setHandlerCustomerLayout(customerView);

        mtgHandler.load();
        loadNativeVistaAds();
    }

    private void loadMintegralSDK(){
        if (!isMIntegralSDKinit) {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // Debug output is switched off before init so the setting applies from the first SDK
            // call.
            MIntegralConstans.DEBUG = false;
            Map<String, String> maps = sdk.getMTGConfigurationMap("YOUR_MINTEGRAL_APP_ID", "YOUR_MINTEGRAL_APP_KEY");
            sdk.init(maps, this);
            isMIntegralSDKinit = true;
        }
        loadMintegralHandler();
    }
    /**
     * Preloads the unit with layout type 3 so the wall content can be ready before openWall is
     * used.
     */
    private void loadNativeVistaAds() {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, Object> properties = new HashMap<>();
        properties.put("layout_type", 3);
        properties.put("unit_id", mAppWallUnitId);
        sdk.preload(properties);
    }

    /**
     * Each receiver is registered in its own try block, so a failure on the first does not stop
     * the second; both are not exported, so other apps cannot send them broadcasts.
     */
    private void registerReceiver(){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("check_in_updateAmount");
            intentFilter.addAction("freem_recharge_update_amount");
            intentFilter.addAction(TransferCreditsDialog.ACTION_SHOW_VIDEO_ADS);
            ContextCompat.registerReceiver(this, updateCheckInAmountReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception | Error e) {
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CheckInActivity.ACTION_ADS_LOAD);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_OPEN);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_CLICK);
            intentFilter.addAction(CheckInActivity.ACTION_ADS_FAIL);
            ContextCompat.registerReceiver(this, checkInAdsActionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception | Error e) {
        }
    }

    /**
     * Each receiver is removed in its own try block so one failure does not leave the others
     * registered; errors are ignored, including from a second call after the fields were nulled.
     */
    private void unregisterReceiver(){
        try {
            unregisterReceiver(updateCheckInAmountReceiver);
            updateCheckInAmountReceiver = null;
        } catch (Exception | Error e) {
        }

        try {
            unregisterReceiver(checkInAdsActionReceiver);
            checkInAdsActionReceiver = null;
        } catch (Exception | Error e) {
        }
        try {
            // Same API check as at registration, so receivers that were never created are not
            // unregistered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appInstallBroadcastReceiver != null)
                    unregisterReceiver(appInstallBroadcastReceiver);
                if (appUninstallBroadcastReceiver != null)
                    unregisterReceiver(appUninstallBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Hands RESULT_OK and the launching intent back to the caller whenever this screen closes.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Priority order: an open drawer is closed first; otherwise a pending check-in shows the
        // rate dialog once and clears the flag, so the next back press finishes.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if(isUserCheckIn){
            BaseActivity.onRateDialogOpen(ScreenOffer.this, false);
            isUserCheckIn = false;
        }
        else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and the ad key are set before super.onCreate so they are in place
        // before the base activity and layout are created.
        AppUtils.enableWindowFeature(this);
        com.adincube.sdk.AdinCube.setAppKey("YOUR_ADS_APP_KEY");
        super.onCreate(savedInstanceState);
        // Instance and act are published before the layout, so static callers reach this activity
        // from here on.
        Instance = this;
        act = this;
        setContentView(R.layout.offer_list_recyclerview_new);
        // nat1 must be found before loadMintegralSDK below, which binds the wall handler to it.
        nat1 = findViewById(R.id.nat1);
        updateWindow();
        getDrawerLayout();
        // Creates sharedPref, so it has to run before the preference checks that gate the SDKs.
        initializeComponents(savedInstanceState);
        setNavigationListner();
        // An empty listener makes the container clickable, so taps on it are consumed there
        // instead of passing through.
        findViewById(R.id.llMainOffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        View checkInLayout = findViewById(R.id.viewMobVistaCheckIn);
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickAlt, EventManager.mobVistaCheckInClick);
                openWall();
            }
        });
        // Each SDK is started only when its preference flag is on; the gift icon is visible only
        // when the Mintegral wall is active.
        if(sharedPref.getBoolean(AppPreferences.isMobvistaOfferActive)) {
            loadMintegralSDK();
            findViewById(R.id.ivGift).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.ivGift).setVisibility(View.GONE);

        if(sharedPref.getBoolean(AppPreferences.isAyetOfferActive)) {
            loadAyetSDK();
        }

        if(sharedPref.getBoolean(AppPreferences.isApplovinOfferActive)) {
            // The AppLovin SDK is initialized before loadVideoAds requests any video.
            AppLovinSdk.initializeSdk(this);
            loadVideoAds();
        }

        findViewById(R.id.ivGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickB,EventManager.mobVistaTopClick);
                openWall();
            }
        });

        // The wallet icon, the amount text and the wallet menu item all open the wallet with
        // request code 1.
        findViewById(R.id.ivWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenOffer.this, MyWalletActivity.class);
                redirectToActivity(ScreenOffer.this, intent, 1, false, false);
            }
        });

        findViewById(R.id.tvWalletAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenOffer.this, MyWalletActivity.class);
                redirectToActivity(ScreenOffer.this, intent, 1, false, false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Instance is cleared before teardown so static callers stop reaching a dying activity.
        Instance = null;
        unregisterReceiver();
        InterstitialAds.reset();
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_wallet) {
            Intent intent = new Intent(ScreenOffer.this, MyWalletActivity.class);
            redirectToActivity(ScreenOffer.this, intent, 1, false, false);
            return true;
        } else if (id == R.id.action_gift) {
            EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClickB,EventManager.mobVistaTopClick);
            openWall();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Submits the device token, then may show the uninstall prompt and the upgrade dialog one
     * after the other.
     */
    public void onPostExecute() {
        MyFirebaseMessagingService.submitDeviceToken(ScreenOffer.this);

        uninstallPreviousApp();
        showUpgradeDialog();
    }

    public void onRateClick(View view) {
        onRateDialogOpen(ScreenOffer.this, false);
    }

    @Override
    protected void onResume() {
        // Returning to this screen means any third-party wall has closed, so both open flags are
        // reset before the base resume runs.
        isThirdPartyScreenOpen = false;
        isAyetOpen = false;
        super.onResume();
    }

    /**
     * When the SDK is ready, it shows the default offerwall and clears the notification and
     * third-party flags; otherwise it only shows a toast, a wait message for notification requests
     * (the init callback will open the wall later) or a retry message.
     */
    public void openAyetOfferwall() {
        try {
            if (AyetSdk.isInitialized()) {
                AyetSdk.showOfferwall(this.getApplication(), "default_offerwall");
                isAyetOpen = true;
                showAyetFromNotification = false;
                isThirdPartyScreenOpen = false;
            } else {
                if (showAyetFromNotification)
                    AppUtils.showToastDuration(this, "Please wait... Offer Loading...", true);
                else AppUtils.showToast(this, "Offer not loaded. Please try again");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a third-party screen as open, then clicks nat1, the view bound to the wall handler;
     * the analytics event is logged separately, and its errors are swallowed.
     */
    public void openWall() {
        isThirdPartyScreenOpen = true;
        nat1.performClick();

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, userId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, userId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VistaWallOpen");
            mFirebaseAnalytics.logEvent("VistaOpenWall", bundle);
        }catch (Exception e){e.printStackTrace();}
    }

    public static boolean isIsThirdPartyScreenOpen() {
        return isThirdPartyScreenOpen;
    }

    public static void setIsThirdPartyScreenOpen(boolean isThirdPartyScreenOpen) {
        ScreenOffer.isThirdPartyScreenOpen = isThirdPartyScreenOpen;
    }

    /**
     * Forwards the visibility to the offer list when it exists; it does nothing while finishing.
     */
    public void showHideVideoLayout(int visibility) {
        if (isFinishing()) return;
        if (FragmentOfferList.getInstance() != null) {
            FragmentOfferList.getInstance().showHideVideoLayout(visibility);
        }
    }

    /**
     * The installed version string must parse as an int and is compared with the stored live
     * version code. For example, installed "41" against stored 42 shows the dialog and returns
     * true; a non-numeric string throws, is caught and gives false.
     */
    public boolean showUpgradeDialog() {
        try {
            int versionCode = Integer.parseInt(AppUtils.getAppVersionString(this));
            if (versionCode < sharedPref.getInt(AppPreferences.liveVersionCode)) {

                showUpdateDialog();
                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reuses a fragment already tagged "FragmentOfferList" when the manager has one, and only
     * otherwise adds a new one with that tag to the back stack.
     */
    private void createFragments() {
        if (fragmentOfferList == null) {
            try {
                Fragment fragment = mFragmentManager.findFragmentByTag("FragmentOfferList");
                if (fragment != null && fragment instanceof FragmentOfferList) {
                    fragmentOfferList = (FragmentOfferList) fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragmentOfferList == null) {
                fragmentOfferList = new FragmentOfferList();
                mFragmentManager.beginTransaction().add(R.id.frame_layout, fragmentOfferList, "FragmentOfferList").addToBackStack(null).commitAllowingStateLoss();
                mFragment = fragmentOfferList;
            }
        }
    }

    /**
     * Order matters: preferences first, then the user id and the receivers, then fragments created
     * fresh or recovered after recreation.
     */
    private void initializeComponents(Bundle savedInstanceState) {
        sharedPref = new AppPreferences(ScreenOffer.this);
        showCategoryActionBar();

        userId = sharedPref.getString(AppPreferences.userIdKey);
        registerReceiver();

        if (savedInstanceState == null) createFragments();
        else {
            // After recreation, the manager already holds the restored fragments, so references
            // are taken from its list; mFragment ends as the last offer fragment in list order.
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof FragmentOfferList) {
                    fragmentOfferList = (FragmentOfferList) fragmentList.get(i);
                    mFragment = fragmentOfferList;
                } else if (fragmentList.get(i) instanceof FragmentMoreOfferList) {
                    fragmentMoreOfferList = (FragmentMoreOfferList) fragmentList.get(i);
                    mFragment = fragmentMoreOfferList;
                }
            }
        }

        // Package install and removal receivers are registered at runtime only on API 26 and
        // above, where implicit broadcasts to manifest receivers are limited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter appInstalledFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            // These broadcasts carry a package: URI, so without the data scheme the filter would
            // match nothing.
            appInstalledFilter.addDataScheme("package");
            appInstallBroadcastReceiver = new AppInstallBroadcastReceiver();
            registerReceiver(appInstallBroadcastReceiver, appInstalledFilter);


            IntentFilter appUninstalledFilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
            appUninstalledFilter.addDataScheme("package");
            appUninstallBroadcastReceiver = new AppUnInstallBroadcastReceiver();
            registerReceiver(appUninstallBroadcastReceiver, appUninstalledFilter);

        }
    }

    /**
     * For each tab, it reuses the held fragment or finds it by tag, or else creates it and adds it
     * hidden; then it hides the current fragment, shows the chosen one and records it. Returning
     * true marks the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (fragmentOfferList == null) {
                        try {
                            Fragment fragment = mFragmentManager.findFragmentByTag("FragmentOfferList");
                            if (fragment != null && fragment instanceof FragmentOfferList) {
                                fragmentOfferList = (FragmentOfferList) fragment;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fragmentOfferList == null) {
                            fragmentOfferList = new FragmentOfferList();
                            addHideFragment(fragmentOfferList, "HomeFragment");
                        }
                    }
                    if (mFragment != null && fragmentOfferList != null)
                        hideShowFragment(mFragment, fragmentOfferList);
                    mFragment = fragmentOfferList;
                    break;
                case R.id.navigation_more:
                    if (fragmentMoreOfferList == null) {
                        try {
                            Fragment fragment = mFragmentManager.findFragmentByTag("FragmentMoreOfferList");
                            if (fragment != null && fragment instanceof FragmentMoreOfferList) {
                                fragmentMoreOfferList = (FragmentMoreOfferList) fragment;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fragmentMoreOfferList == null) {
                            fragmentMoreOfferList = new FragmentMoreOfferList();
                            addHideFragment(fragmentMoreOfferList, "FragmentMoreOfferList");
                        }
                    }
                    if (mFragment != null && fragmentMoreOfferList != null)
                        hideShowFragment(mFragment, fragmentMoreOfferList);
                    mFragment = fragmentMoreOfferList;
                    break;
            }
            return true;
        }
    };

    private void setNavigationListner() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
        // Runs after the layout is set in onCreate, since it looks up the navigation view.
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Forwards the package name to the live offer list so it can refresh for that package; it does
     * nothing when no list exists.
     */
    public void updateList(String pkgName) {
        FragmentOfferList offerList = FragmentOfferList.Instance;
        if (offerList != null)
            offerList.updateList(pkgName);
    }

    private void showUpdateDialog() {
        try {
            // The redirect URL comes from preferences and is passed to the dialog with the
            // message; any failure is only logged.
            final String redirectUrl = sharedPref.getString(AppPreferences.updateRedirectUrl);
            String updateMessage = "There is a new Update of '" + getString(io.presage.R.string.app_name) + "' available on the Store.";
            AppUtils.showInputDialog(updateMessage, ScreenOffer.this, redirectUrl, true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing unless the older package is installed; otherwise it shows a two-button dialog
     * whose YES opens the system uninstall screen for that package.
     */
    private void uninstallPreviousApp() {
        try {
            // Ask the user to uninstall the old application when it is still installed
            if (!AppUtils.isPackageInstalled("free.mobile.vollet.com", ScreenOffer.this))
                return;

            dialogAlertWithTwoButton = new ConfirmDialog(ScreenOffer.this,
                    "Congratulations You have installed latest version of application. Please uninstall old version of this application.",
                    "YES", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    {
                        Uri packageUri = Uri.parse("package:free.mobile.vollet.com");
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                        startActivity(uninstallIntent);
                    }

                    try {
                        dialogAlertWithTwoButton.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, "NO", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogAlertWithTwoButton.dismiss();
                }
            });
            // Not cancelable, so only the YES or NO button can close the dialog.
            dialogAlertWithTwoButton.setCancelable(false);

            dialogAlertWithTwoButton.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
