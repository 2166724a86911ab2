/*
 * Shared base activity for the app's screens: it builds the toolbar and navigation drawer with a
 * menu fragment, routes menu picks to other screens with optional interstitial ads, and shows the
 * wallet balance with a currency label. It also renders a share card of the user's balance, writes
 * it to the cache and hands it to a share intent. It loads and shows AppLovin interstitial video
 * ads, opens a game URL in a Custom Tab or an in-app browser, and shows the rating dialog.
 * Subclasses call getDrawerLayout after setting their content view. onResume refreshes the balance
 * display, and onDestroy clears the cached label and unbinds the Custom Tabs service.
 * AppPreferences supplies the balance, payout ratio, currency, share text and URLs these paths
 * read.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.winsofttech.freemobilerecharge.ninegame.R;

import app.ads.InterstitialAds;
import free.mobile.vollet.com.Fragments.GlobalMenuFragment;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the menu fragment's item listener so drawer picks arrive in onGlobalMenuItemSelected;
 * onClick has no cases, so clicks routed to it do nothing.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, GlobalMenuFragment.OnGlobalMenuItemSelectedListener {

    /**
     * Menu item ids. The first seven chain by one from NAV_TYPE_OFFERS: OFFERS 1, PlayNow 2,
     * RECHARGE_NOW 3, INVITE_FRIENDS 4, LEADERBOARDS 5, RATE_US 6 and ABOUT_US 7. The rest are
     * fixed at 8 to 12, so the two runs never collide.
     */
    public static final int NAV_TYPE_OFFERS = 1;
    public static final int NAV_TYPE_PlayNow = NAV_TYPE_OFFERS + 1;
    public static final int NAV_TYPE_RECHARGE_NOW = NAV_TYPE_PlayNow + 1;
    public static final int NAV_TYPE_INVITE_FRIENDS = NAV_TYPE_RECHARGE_NOW + 1;
    public static final int NAV_TYPE_LEADERBOARDS = NAV_TYPE_INVITE_FRIENDS + 1;
    public static final int NAV_TYPE_RATE_US = NAV_TYPE_LEADERBOARDS + 1;
    public static final int NAV_TYPE_ABOUT_US = NAV_TYPE_RATE_US + 1;
    public static final int NAV_TYPE_CLICK_OFFERS = 8;
    public static final int NAV_TYPE_DAILY_BONUS = 9;
    public static final int NAV_TYPE_COUPON_OFFERS = 10;
    public static final int NAV_TYPE_EXPLORE_APP = 11;
    public static final int NAV_TYPE_AYET_OFFERS = 12;

    /**
     * Held statically so the rating and form listeners, created before build() returns, can reach
     * the dialog; it is set to null when a rating crosses the threshold or feedback is submitted.
     */
    private static RatingDialog ratingDialog;
    /**
     * Points at the most recently created BaseActivity; each onCreate overwrites it.
     */
    public static Activity activity;
    /**
     * Currency label cache shared by every screen; getLABLE_AMOUNT fills it lazily and onDestroy
     * clears it so the next call reads preferences again.
     */
    public static String AMOUNT_LABLE;
    public static final String FRAGMENT_TAG_MAIN_GLOBAL_MENU = "fragment_tag_main_global_menu";
    AppPreferences sharedPrefManager;
    private LinearLayout shareParentLayout;
    /**
     * Created along with the activity, so its posts run on the main thread; saveAndShareLayout
     * uses it for the delayed capture.
     */
    private Handler handler = new Handler();

    protected DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    public ActionBar mActionBar;
    private ActionBarHelper mActionBarHelper;
    Toolbar mToolbar;
    boolean isDataGetting;
    /**
     * When set, each onResume asks for a fresh balance; nothing in this class clears it.
     */
    public static boolean NEED_TO_UPDATE_AMOUNT;
    public FragmentManager mFragmentManager;
    boolean isDisplayAdmob;
    GlobalMenuFragment mainGlobalFragment;
    /**
     * The interstitial delivered to loadVideoAds, or null before a load succeeds and after a video
     * ends; isAppLovinVideoLoaded reads it.
     */
    private AppLovinAd currentAd;
    private AppLovinInterstitialAdDialog interstitialAd;
    protected boolean isFromGooglePlayStore = false;
    ProgressDialog progressDialog;
    protected Activity act;
    /**
     * Set by the ad click listener and reset on every onResume, so it only reports a click made
     * since the screen last resumed.
     */
    public boolean isVideoAdClick = false;
    /**
     * Custom Tabs state: the client arrives through the service connection, one session is made
     * lazily and reused, and the bound browser package is also pinned on the launch intent.
     */
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private String mPackageNameToBind = "com.android.chrome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = BaseActivity.this;
        InterstitialAds.getInstance(this);

        isFromGooglePlayStore = AppUtils.isInstalledFromPlayStore(this);
        Logger.logMessage("GooglePlayStore", "isFromGooglePlayStore::" + isFromGooglePlayStore);
        sharedPrefManager = new AppPreferences(this);
        // An unset or empty value turns the ad display flag off; otherwise Boolean.parseBoolean
        // gives true only for "true" in any letter case, so "yes" or "1" count as false.
        String key = sharedPrefManager.getString(AppPreferences.isDisplayAdmobKey);
        if (TextUtils.isEmpty(key)) {
            isDisplayAdmob = false;
        } else {
            isDisplayAdmob = Boolean.parseBoolean(key);
        }
        getLABLE_AMOUNT(this);
    }

    @Override
    protected void onResume() {
        // A server refresh is requested only while the static flag is set.
        if (NEED_TO_UPDATE_AMOUNT)
            updateAmountFromAPI();
        isVideoAdClick = false;
        // Redraws the balance from the value held in preferences.
        updateAmountUI();
        super.onResume();
    }

    /**
     * Returns the MD5 digest of s's bytes in the platform default charset as lowercase hex, two
     * digits per byte, so a successful result has 32 characters. For example, a byte of -1 is
     * masked by 0xFF to 255 and written "ff". An empty string comes back only if MD5 is
     * unavailable, and a null s throws NullPointerException.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the cached label if one is set. Otherwise it starts from "Rs ", and when amount
     * conversion is on it uses the stored payment currency plus a space, or "Coins " if none is
     * stored. For example, conversion on with currency "USD" gives "USD ", while conversion off
     * gives "Rs " whatever the currency. The result stays cached until onDestroy clears it.
     */
    public static String getLABLE_AMOUNT(Context mContext) {
        if (!TextUtils.isEmpty(AMOUNT_LABLE)) return AMOUNT_LABLE;
        AppPreferences sharedPrefManager = new AppPreferences(mContext);
        AMOUNT_LABLE = "Rs ";
        if (sharedPrefManager.getNeedToConvertAmount()) {
            String paymentCurrency = sharedPrefManager.getString(AppPreferences.paymentCurrency);
            if (!TextUtils.isEmpty(paymentCurrency)) AMOUNT_LABLE = paymentCurrency + " ";
            else AMOUNT_LABLE = "Coins ";
        }
        return AMOUNT_LABLE;
    }

    /**
     * When conversion is enabled, amount is parsed and multiplied by the payout ratio, then
     * formatted to at most two decimals with trailing zeros dropped and a point as the decimal
     * separator in every locale, so createShareImg can parse it back. For example, "150" with ratio
     * 0.333 gives "49.95", and "150" with ratio 0.5 gives "75". A non-numeric amount throws
     * NumberFormatException. When conversion is off, the input is returned unchanged, even if it
     * is empty or null.
     */
    public static String getConvertedAmount(Context mContext, String amount) {
        AppPreferences sharedPrefManager = new AppPreferences(mContext);
        if (sharedPrefManager.getNeedToConvertAmount()) {
            if (TextUtils.isEmpty(amount)) return "0";
            double needToConvert = Double.parseDouble(amount);
            double ratio = sharedPrefManager.getPayoutRatio();
            // DecimalFormat rounds half-even by default, so 0.125 formats as "0.12" while 0.135
            // formats as "0.14".
            return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(needToConvert * ratio);
        } else return amount;
    }

    /**
     * Requires mActionBar from getDrawerLayout; turns on home, up, logo and title display and sets
     * the fixed title "Offers".
     */
    public void showCategoryActionBar() {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        AppUtils.setupActionBar(this, mActionBar, "Offers");
    }

    /**
     * Same action bar setup as showCategoryActionBar, with a title chosen by the caller.
     */
    public void setActionBarTitle(String title) {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        AppUtils.setupActionBar(this, mActionBar, title);
    }

    /**
     * Must run after setContentView, since the toolbar, drawer and left_drawer container are
     * looked up in the current layout, and the drawer is used without a null check. The toolbar
     * becomes the support action bar before mActionBar is read and before ActionBarHelper captures
     * it, so both refer to the toolbar's bar.
     */
    protected void getDrawerLayout() {
        mFragmentManager = getSupportFragmentManager();
        mToolbar = findViewById(R.id.main_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();
        mActionBar = getSupportActionBar();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Drawer events go through DrawerStateListener, which forwards them to the toggle so the
        // indicator follows the drawer.
        mDrawerLayout.setDrawerListener(new DrawerStateListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mActionBarHelper = createActionBarHelper();
        mActionBarHelper.enableHomeUp();
        // The toggle is built once the toolbar is installed, and it is synced at the end after the
        // drawer and menu are in place.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.drawer_open, R.string.drawer_close);
        // After recreation the menu fragment is found by its tag and reused instead of being added
        // twice. The item listener is set on it either way.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN_GLOBAL_MENU);
        if (frag != null && frag instanceof GlobalMenuFragment)
            mainGlobalFragment = ((GlobalMenuFragment) frag);
        else {
            mainGlobalFragment = new GlobalMenuFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.left_drawer, mainGlobalFragment, FRAGMENT_TAG_MAIN_GLOBAL_MENU);
            fragmentTransaction.commit();
        }
        mainGlobalFragment.setOnGlobalMenuItemSelectedListener(this);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * showDrawer and HideDrawer switch the toolbar between the drawer icon and the up arrow;
     * before getDrawerLayout creates the toggle they do nothing.
     */
    protected void showDrawer() {
        if (mDrawerToggle != null)
            mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    protected void HideDrawer() {
        if (mDrawerToggle != null)
            mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * The later call sets the mode, so the drawer ends locked closed; unlockDrawer lets it be
     * swiped again.
     */
    protected void lockDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void unlockDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared label makes the next getLABLE_AMOUNT call read the currency
        // preferences again.
        AMOUNT_LABLE = null;
        // mConnection is set only when initCCT has tried to bind, so only those screens unbind.
        if (mConnection != null)
            unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * A drawer state listener to give notification of events
     * relative to the drawer.
     */
    private class DrawerStateListener implements DrawerLayout.DrawerListener {

        /**
         * Open and close events also reach ActionBarHelper, whose hooks are empty; slide and state
         * changes go to the toggle alone.
         */
        @Override
        public void onDrawerClosed(View view) {
            mDrawerToggle.onDrawerClosed(view);
            mActionBarHelper.onDrawerClosed();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBarHelper.onDrawerOpened();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }

    }

    @Override
    public void onGlobalMenuItemSelected(final int itemId, String itemTitle) {
        // Closes the drawer first. The chosen item opens 300 ms later on a new Handler tied to the
        // calling thread, so the close starts before the item's screen or dialog appears.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNavigationItems(itemId);
            }
        }, 300);
    }

    /**
     * Captures the support action bar when constructed, so it must be created after
     * setSupportActionBar; enableHomeUp shows the up affordance, and the drawer hooks are empty.
     */
    private class ActionBarHelper {
        private final ActionBar actionBar;

        private ActionBarHelper() {
            actionBar = getSupportActionBar();
        }

        public void enableHomeUp() {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        public void onDrawerOpened() {
        }

        public void onDrawerClosed() {
        }
    }

    private ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    protected void loadAds(Context con) {
    }

    protected void loadInterstitialAd(final int sleepTime, final boolean shouldLoad) {
    }

    /**
     * Each call builds a new non-cancelable dialog and replaces the reference, so only the latest
     * one can be dismissed, and back does not close it.
     */
    public void showProgressLoader() {
        progressDialog = new ProgressDialog(BaseActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses only a dialog that is still showing; any exception thrown while dismissing is
     * logged, not rethrown.
     */
    public void dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both game entry points log a click, show a wait toast and open the game URL through initCCT;
     * they differ only in the tab value logged.
     */
    public void onGameZopClick() {
        EventManager.logEvent(EventManager.gamePage, EventManager.gameZopClick, EventManager.topTab);
        AppUtils.showToastDuration(BaseActivity.this, "Please wait...", true);
        initCCT();
    }

    public void onGameZopClickList() {
        EventManager.logEvent(EventManager.gamePage, EventManager.gameZopClick, EventManager.listTab);
        AppUtils.showToastDuration(BaseActivity.this, "Please wait...", true);
        initCCT();
    }

    /**
     * Reports whether an interstitial ad was clicked since the last onResume.
     */
    public boolean isVideoAdsShowing() {
        try {
            return isVideoAdClick;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Keeps the apps in one preference string: each record has five fields joined by ';', and
     * records are joined by '#'. A null list starts with a single record and no leading '#'.
     * Prefixing '#' to the list lets "#pkg;" match a package field at the start of any record, the
     * first included, but not a longer package. For example, with "a.b;X;i;c;1" stored, adding "a"
     * appends a record, while adding "a.b" again does nothing.
     */
    public static void addUpdateAppList(Context context, String pkg_name, String app_name,
                                        String app_ImpUrl, String app_ClickUrl, String app_campId) {
        AppPreferences sharedPrefManager = new AppPreferences(context);
        String appList = sharedPrefManager.getAppDetails();
        Logger.logMessage("Package Details", "Package Details:" + sharedPrefManager.getAppDetails() + " : PkgName: " + pkg_name);
        // Nothing is added when a stored record already has pkg_name as its package field.
        if (appList == null)
            sharedPrefManager.setAppDetails(pkg_name + ";" + app_name + ";" + app_ImpUrl + ";" + app_ClickUrl + ";" + app_campId);
        else if (!("#" + appList).contains("#" + pkg_name + ";"))
            sharedPrefManager.setAppDetails(appList + "#" + pkg_name + ";" + app_name + ";" + app_ImpUrl + ";" + app_ClickUrl + ";" + app_campId);
    }

    /**
     * Rebuilds the list without pkg_name. It clears the stored value, then re-adds every other
     * record in order through addUpdateAppList, whose check also drops repeated packages. A null
     * list simply stays null.
     */
    public static void deleteAppFromList(Context context, String pkg_name) {
        AppPreferences sharedPrefManager = new AppPreferences(context);
        String appList = sharedPrefManager.getAppDetails();
        sharedPrefManager.setAppDetails(null);
        if (appList != null) {
            String[] list = appList.split("#");
            Logger.logMessage("Package Details", "Package Details : AppList:" + list.length);
            Logger.logMessage("Package Details", "Package Details : AppList:" + list.length);
            for (int i = 0; i < list.length; i++) {
                // Each kept record must have five fields or an index read throws; String.split
                // drops trailing empty strings, so an empty last field counts as missing.
                String pkg = list[i].split(";")[0];
                Logger.logMessage("Package Details", "Package Details : pkg_name :" + pkg_name + " pkg :" + pkg);
                if (!pkg.equals(pkg_name)) {
                    String app_name = list[i].split(";")[1];
                    String app_ImpUrl = list[i].split(";")[2];
                    String app_ClickUrl = list[i].split(";")[3];
                    String app_campId = list[i].split(";")[4];
                    Logger.logMessage("Package Details", "Package Details : app_name :" + app_name);
                    addUpdateAppList(context, pkg, app_name, app_ImpUrl, app_ClickUrl, app_campId);
                }
            }
        }
    }

    /**
     * Delegates the refresh to AppUtils; onResume calls it while NEED_TO_UPDATE_AMOUNT is set.
     */
    public void updateAmountFromAPI() {
        AppUtils.refreshWalletAmount(BaseActivity.this);
    }

    /**
     * Updates the drawer menu's amount, then the tvWalletAmount view if this layout has one,
     * showing the label plus the converted balance. For example, label "Rs " and balance "150"
     * with conversion off give "Rs 150". With conversion on, a non-numeric balance throws in
     * getConvertedAmount and is only logged.
     */
    public void updateAmountUI() {
        if (mainGlobalFragment != null)
            mainGlobalFragment.updateWalletAmount();
        try {
            TextView tvWalletAmount = findViewById(R.id.tvWalletAmount);
            if (tvWalletAmount != null) {
                String amount = getConvertedAmount(BaseActivity.this, sharedPrefManager.getCurrentBalance());
                tvWalletAmount.setText(getLABLE_AMOUNT(this) + amount);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Lays the window out under the system bars and sizes the bottom spacer to the navigation bar.
    protected void updateWindow() {
        // The no-limits flag and spacer sizing apply on KitKat and later; older versions get a
        // fixed system UI visibility value instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int navigationBarHeight = AppUtils.getNavigationBarHeight(this);
            // ivBottomView must exist in the layout; without a navigation bar it keeps its layout
            // height.
            if (AppUtils.hasNavigationBar(this)) {
                ((ImageView) findViewById(R.id.ivBottomView)).getLayoutParams().height = navigationBarHeight;
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(1296);
        }
    }

    /**
     * Returns false if the layout has no llShareLayout host or a step throws, and true once the
     * share is scheduled; the share itself happens later in saveAndShareLayout.
     */
    public boolean createShareImg(final Activity context, final String pkgName) {
        try {
            shareParentLayout = findViewById(R.id.llShareLayout);
            if (shareParentLayout == null) return false;
            try {
                // Empties the host so a card left from an earlier share is replaced rather than
                // stacked.
                shareParentLayout.removeAllViews();
                shareParentLayout.removeAllViewsInLayout();
            } catch (Exception e) {
                Logger.logException(e);
            }
            View mShareView = getLayoutInflater().inflate(R.layout.include_share_layout, null);
            final RelativeLayout rlShareLayout = mShareView.findViewById(R.id.rlShareLayout);
            TextView tvUserNameShare = mShareView.findViewById(R.id.tvUserNameShare);
            tvUserNameShare.setText(sharedPrefManager.getString(AppPreferences.userName));
            TextView tvRechargeAmountShare = mShareView.findViewById(R.id.tvRechargeAmountShare);
            // The converted balance always uses '.' as its decimal point, so parseDouble below
            // reads it in any locale.
            final String currentBalance = getConvertedAmount(BaseActivity.this, sharedPrefManager.getCurrentBalance());
            final String currency = BaseActivity.getLABLE_AMOUNT(BaseActivity.this);
            LinearLayout llWalletDetails = mShareView.findViewById(R.id.llWalletDetails);
            LinearLayout llRecommended = mShareView.findViewById(R.id.llRecommended);
            // A balance of at least 10 shows the wallet block with label and amount; otherwise the
            // recommendation block shows. For example, "9.99" shows the recommendation and "10"
            // the wallet. A non-numeric balance throws here, and the method returns false.
            if (!AppUtils.isNullOrNullString(currentBalance) && Double.parseDouble(currentBalance) >= 10.0) {
                tvRechargeAmountShare.setText(currency + currentBalance);
                llWalletDetails.setVisibility(View.VISIBLE);
                llRecommended.setVisibility(View.GONE);
            } else {
                llWalletDetails.setVisibility(View.GONE);
                llRecommended.setVisibility(View.VISIBLE);
            }
            final ImageView ivProfileShare = mShareView.findViewById(R.id.ivProfileShare);
            // Attaching the card to the host lets it be laid out before the delayed capture.
            shareParentLayout.addView(mShareView);
            showProgressLoader();
            String profilePic = sharedPrefManager.getString(AppPreferences.userProfilePic);
            if (!AppUtils.isNullOrNullString(profilePic)) {
                // Failure, success and cancel of the profile image load all lead to the same
                // capture and share, and only the start callback does nothing. Without a stored
                // picture the share is scheduled at once.
                ImageLoaderHolder.getImageLoader(this).displayImage(profilePic, ivProfileShare, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        saveAndShareLayout(context, rlShareLayout, pkgName);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.logMessage("onLoadingComplete", "onLoadingComplete :: ");
                        saveAndShareLayout(context, rlShareLayout, pkgName);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        saveAndShareLayout(context, rlShareLayout, pkgName);
                    }
                });
            } else {
                saveAndShareLayout(context, rlShareLayout, pkgName);
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Runs the capture and share 2000 ms later on the main handler and closes the loader at the
     * start of that run.
     */
    private void saveAndShareLayout(final Activity context, final RelativeLayout rlShareLayout, final String pkg_name) {
        try {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        dismissProgressLoader();
                        Bitmap bitmap = AppUtils.captureView(rlShareLayout);
                        String file_path = context.getCacheDir() + "/shareimage.jpg";

                        // Any earlier shareimage.jpg in the cache is deleted so the new card
                        // replaces it; the JPEG is written at quality 100.
                        if (new File(file_path).exists()) {
                            File tempFile = new File(file_path);
                            tempFile.delete();
                        }

                        if (!new File(file_path).exists()) {
                            File imageFile = new File(file_path);
                            try {
                                OutputStream fOut = new FileOutputStream(imageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            file_path = imageFile.getPath();
                        }

                        //create the intent first
                        File fileLocation = new File(new URI("file://" + file_path));
                        // The authority is this app's package name plus ".provider" and must match
                        // a FileProvider that covers the cache path; otherwise getUriForFile
                        // throws and the text-only share below runs.
                        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileLocation);
                        ArrayList<Uri> list = new ArrayList<>();
                        list.add(uri);
                        Intent share = new Intent();
                        // The target app is set only when it is installed; otherwise the system
                        // chooses an ACTION_SEND handler.
                        if (AppUtils.isPackageInstalled(pkg_name, context))
                            share.setPackage(pkg_name);
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, getShareDetails(context));
                        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("image/jpg");
                        // For the package in ScreenSocialIncent.PKG_WHATS_APP, the share starts
                        // for a result so onActivityResult can log it, with the direct request
                        // code when sent from ScreenOffer.
                        if (pkg_name.equals(ScreenSocialIncent.PKG_WHATS_APP) && AppUtils.isPackageInstalled(pkg_name, context))
                            if (context instanceof ScreenOffer)
                                context.startActivityForResult(share, ScreenSocialIncent.INT_WHATS_APP_DIRECT);
                            else
                                context.startActivityForResult(share, ScreenSocialIncent.INT_WHATS_APP);
                        else
                            context.startActivity(share);
                    } catch (Exception e) {
                        // Any failure while building or starting the image share falls back to a
                        // plain-text share with the same text and subject.
                        e.printStackTrace();
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, getShareDetails(context));
                        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        share.setType("text/plain");
                        context.startActivity(share);
                    }
                    // The host is emptied after both paths, so the card is removed after every
                    // attempt.
                    try {
                        shareParentLayout.removeAllViews();
                        shareParentLayout.removeAllViewsInLayout();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            // If posting the delayed run itself fails, the loader is closed here, because that run
            // never happens.
            Logger.logException(e);
            dismissProgressLoader();
        }

    }

    /**
     * Appends the referral link to the share text when both are non-empty and the text has no
     * "http", then stores the result. When the link itself contains "http", later calls find it in
     * the stored text and leave it unchanged. With either value missing, the stored text is
     * returned as read.
     */
    private String getShareDetails(Context context) {
        String share_text = sharedPrefManager.getString(AppPreferences.shareTextWithLinkKey);
        String ref_link = sharedPrefManager.getString(AppPreferences.referralLinkKey);
        if (share_text != null && !share_text.equals("") && ref_link != null && !ref_link.equals("")) {
            if (!share_text.contains("http"))
                share_text = share_text + ref_link;
            sharedPrefManager.saveString(AppPreferences.shareTextWithLinkKey, share_text);
        }
        return share_text;
    }

    /**
     * Logs an analytics SHARE event whose parameters come from preferences: the user id as item
     * id, the user name as item name, and content type "image".
     */
    public void sendBundleToAnalytics(Bundle bundle) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, sharedPrefManager.getString(AppPreferences.userIdKey));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sharedPrefManager.getString(AppPreferences.userName));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Returns a value from 0 to i_limit - 1; i_limit must be positive, or nextInt throws.
     */
    private int getRandomCounterValue(int i_limit) {
        return new Random().nextInt(i_limit + 0) + 0;
    }

    /**
     * Creates a fresh interstitial dialog and requests the next interstitial ad. When a
     * ScreenOffer instance exists, success stores the ad in currentAd and shows its video layout,
     * and failure hides it. Listeners on the dialog log clicks and playback.
     */
    protected void loadVideoAds() {
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        AppLovinSdk.getInstance(this.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                currentAd = appLovinAd;
                Log.i("adReceived", "adReceived::" );
                EventManager.logEventWithValue(EventManager.videoAds, EventManager.appLovinAds, EventManager.valueVideoLoad, "AppLovin");
                if (ScreenOffer.getInstance() != null)
                    ScreenOffer.getInstance().showHideVideoLayout(View.VISIBLE);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                EventManager.logEventWithValue(EventManager.videoAds, EventManager.appLovinAds, EventManager.valueVideoFail, "AppLovin " + errorCode);
                Log.i("failedToReceiveAd", "failedToReceiveAd::" + errorCode);
                if (ScreenOffer.getInstance() != null)
                    ScreenOffer.getInstance().showHideVideoLayout(View.GONE);
            }
        });

        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                // Records the click so isVideoAdsShowing reports true until the next onResume.
                isVideoAdClick = true;
                EventManager.logEventWithValue(EventManager.videoAds, EventManager.appLovinAds, EventManager.valueVideoClick, "AppLovin");
            }
        });

        interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                Log.i("AdVideoPlayback", "videoPlaybackBegan:: Started" + appLovinAd.isVideoAd());
                AppUtils.showToastDuration(BaseActivity.this, "Watch Full Video\nIf you like, DOWNLOAD App", true);
                EventManager.logEventWithValue(EventManager.videoAds, EventManager.appLovinAds, EventManager.valueVideoStart, "AppLovin");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                Log.i("AdVideoPlayback", "videoPlaybackEnded:::" + percentViewed + " :: Value:" + fullyWatched);
                // Ending playback clears the used ad and hides the layout, then calls loadVideoAds
                // again, which builds a new dialog and requests the next ad.
                currentAd = null;
                if (ScreenOffer.getInstance() != null)
                    ScreenOffer.getInstance().showHideVideoLayout(View.GONE);
                EventManager.logEventWithValue(EventManager.videoAds, EventManager.appLovinAds, EventManager.valueVideoComplete, "AppLovin");
                loadVideoAds();
            }
        });
    }

    /**
     * Builds and shows the rating dialog. The title is the stored rating text if one is set, else
     * a default question, and ratings are judged against a threshold of 4.0. The dialog is kept in
     * the static ratingDialog so the listeners can dismiss or clear it.
     */
    public static void onRateDialogOpen(final Activity context, final boolean isPush) {
        String dialogTxt = "How was your experience with us?";
        String ratingTxt = new AppPreferences(context).getString(AppPreferences.ratingTxt);
        if (!AppUtils.isNullOrNullString(ratingTxt))
            dialogTxt = ratingTxt;
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_fmr);
        AppPreferences mAppPereference = new AppPreferences(context);
        RatingDialog.Builder builder = new RatingDialog.Builder(context);
        builder.icon(drawable);
        builder.threshold(4.0F);
        builder.title(dialogTxt);
        builder.titleTextColor(R.color.black);
        builder.positiveButtonText("Maybe Later");
        builder.negativeButtonText("Never");
        builder.positiveButtonTextColor(R.color.colorPrimary);
        builder.negativeButtonTextColor(R.color.grey_500);
        builder.formTitle("Submit Feedback");
        builder.formHint("Tell us where we can improve");
        builder.formSubmitText("Submit");
        builder.formCancelText("Cancel");
        builder.ratingBarColor(R.color.colorPrimary);
        builder.playstoreUrl("market://details?id=" + context.getPackageName());
        builder.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {

            @Override
            public void onRatingSelected(float rating, boolean thresoldCrossed) {
                // When the threshold is crossed, the dialog is dismissed here with a toast
                // pointing to Rate Us.
                if (thresoldCrossed) {
                    AppUtils.showToastDuration(context, "Scroll down to 'Rate Us'", true);
                    ratingDialog.dismiss();
                    ratingDialog = null;
                }
                Log.i("onRatingSelected", "rateUs::" + thresoldCrossed + " :: Rating::" + rating);
                // The rating is logged only from ScreenOffer, under the push category when isPush
                // is true and the offer page otherwise.
                if (context instanceof ScreenOffer)
                    EventManager.logEventWithValue(isPush ? EventManager.pushNotification : EventManager.offerPage, EventManager.rateUs, EventManager.rateUsValue, "" + rating);
            }
        });
        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String feedback) {
                AppUtils.showToast(context, "Thanks for Feedback");
                ratingDialog = null;
            }
        });
        ratingDialog = builder.build();
        ratingDialog.show();
    }

    /**
     * Opens the store through the market scheme; if no app handles it, startActivity throws and
     * the web store page opens instead.
     */
    public static void onRateUsCall(Context context) {
        try {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + context.getPackageName())));
        } catch (Exception anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    /**
     * Prefers the InterstitialAds ad when it is ready: it resets that class's counters, marks the
     * ad showing and calls displayInterstitial with no intent and ads on. Otherwise it shows the
     * ad from loadVideoAds. If loadVideoAds never ran, the dialog is null and the failure is only
     * printed.
     */
    public void showVideoAds() {
        boolean isLoaded = false;
        try {
            isLoaded = InterstitialAds.getInstance(act).isAdReady();
        } catch (Exception e) {
            Logger.logException(e);
        }
        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruyCheckIn, "Ads isLoaded " + isLoaded);
        if (isLoaded) {
            InterstitialAds.resetCounters();
            InterstitialAds.adShowing = true;
            redirectToActivity(this, null, 1, true, false);
        } else {
            try {
                interstitialAd.showAndRender(currentAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ad-gated navigation goes through InterstitialAds.displayInterstitial, which receives the
     * intent, its type, whether to show an ad and whether to finish act.
     */
    public static void redirectToActivity(Activity act, Intent mIntent, int mIntentType, boolean displayAd, boolean needToFinish) {
        InterstitialAds.displayInterstitial(act, mIntent, mIntentType, displayAd, needToFinish);
    }

    protected void startActivityWithoutAd(Activity act, Intent mIntent, int mIntentType, boolean displayAd, boolean needToFinish) {
        act.startActivity(mIntent);
        if (needToFinish)
            act.finish();
    }

    /**
     * True from a successful ad load until that video ends.
     */
    protected boolean isAppLovinVideoLoaded() {
        return currentAd != null;
    }

    /**
     * Maps a menu id to its action, and the need-random-logic preference decides whether routed
     * screens may show an interstitial first. NAV_TYPE_PlayNow and ids with no case, such as
     * NAV_TYPE_OFFERS, do nothing.
     */
    public void openNavigationItems(int itemId) {
        boolean isDisplayAds = sharedPrefManager.getNeedRandomLogic();
        switch (itemId) {
            case NAV_TYPE_AYET_OFFERS:
                // Offer-wall items act only through a ScreenOffer: AYET checks its static
                // instance, and EXPLORE_APP checks that act is one.
                if (ScreenOffer.getInstance() != null) {
                    EventManager.logEvent(EventManager.offerPage, EventManager.ayatClickAlt, EventManager.ayatDrawerClick);
                    ScreenOffer.getInstance().openAyetOfferwall();
                }
                break;
            case NAV_TYPE_EXPLORE_APP:
                if (act instanceof ScreenOffer) {
                    EventManager.logEvent(EventManager.offerPage, EventManager.featureOfferClick, EventManager.mobVistaDrawerClick);
                    ((ScreenOffer) act).openWall();
                }
                break;
            case NAV_TYPE_COUPON_OFFERS:
                openCouponCodeApp();
                break;
            case NAV_TYPE_CLICK_OFFERS:
                // Click offers skip the ad path and open directly.
                startActivityWithoutAd(this, new Intent(this, ScreenClickCampList.class), 1, isDisplayAds, false);
                break;
            case NAV_TYPE_DAILY_BONUS:
                redirectToActivity(this, new Intent(this, com.app.arcinfoway.checkin.Ui.CheckInActivity.class), 1, isDisplayAds, false);
                break;
            case NAV_TYPE_PlayNow:
                break;
            case NAV_TYPE_RECHARGE_NOW:
                redirectToActivity(this, new Intent(this, RechargeActivity.class), 1, isDisplayAds, false);
                break;
            case NAV_TYPE_INVITE_FRIENDS:
                redirectToActivity(this, new Intent(this, ScreenSocialIncent.class), 1, isDisplayAds, false);
                break;
            case NAV_TYPE_LEADERBOARDS:
                redirectToActivity(this, new Intent(this, Leaderboard.class), 1, isDisplayAds, false);
                break;
            case NAV_TYPE_RATE_US:
                onRateDialogOpen(this, false);
                break;
            case NAV_TYPE_ABOUT_US:
                redirectToActivity(this, new Intent(this, com.app.arcinfoway.privacy.ScreenAboutUsCommon.class), 1, isDisplayAds, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logMessage("onActivityResult", "requestCode :: " + requestCode + " ::: resultCode : " + resultCode);
        if (requestCode == ScreenSocialIncent.INT_WHATS_APP_DIRECT) {
            // Any result code other than RESULT_OK is logged as CANCEL.
            if (resultCode == Activity.RESULT_OK) {
                EventManager.logEventWithValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClickSecondary, "Direct WhatsApp OK");
            } else {
                EventManager.logEventWithValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClickSecondary, "Direct WhatsApp CANCEL");
            }
        } else if (requestCode == ScreenSocialIncent.INT_WHATS_APP) {
            // The plain request code logs OK or CANCEL the same way; other request codes are only
            // logged above.
            if (resultCode == Activity.RESULT_OK) {
                EventManager.logEventWithValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClickSecondary, "WhatsApp OK");
            } else {
                EventManager.logEventWithValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClickSecondary, "WhatsApp CANCEL");
            }
        }
    }

    //////////// CCT \\\\\\\\\\\\\\\\\
    private void initCCT() {
        // Binds the Custom Tabs service once and opens the game URL when it connects; when a
        // client already exists, it warms it up and opens the URL at once.
        final String url = sharedPrefManager.getString(AppPreferences.gamezopUrl);
        if (mClient == null) {
            mConnection = new CustomTabsServiceConnection() {

                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    // warmup lets the browser start before the URL is launched.
                    mClient.warmup(0L);
                    loadUrlInChromeService(url);
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceConnected");
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mClient = null;
                    loadUrlInChromeService(url);
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceDisconnected");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection onBindingDied");
                }
            };
            // If binding fails, the URL opens at once; loadUrlInChromeService finds no client and
            // uses Custom_Browser.
            boolean ok = CustomTabsClient.bindCustomTabsService(BaseActivity.this, mPackageNameToBind, mConnection);
            Logger.logMessage("onCustomTabsServiceConnected", "CustomTabsServiceConnection ok:: " + ok);
            if (!ok)
                loadUrlInChromeService(url);
        } else {
            mClient.warmup(0L);
            loadUrlInChromeService(url);
        }
    }

    /**
     * Opens the URL in Custom_Browser; the open is logged only if startActivity returns without
     * throwing.
     */
    private void redirectInternalWebView(String url) {
        try {
            Intent internet = new Intent(this, Custom_Browser.class);
            internet.putExtra("redirectUrl", url);
            startActivity(internet);
            EventManager.logEvent(EventManager.gamePage, "Game Open", "Custom");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Session callback that only prints each event to standard output.
     */
    private CustomTabsCallback customCallback = new CustomTabsCallback() {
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
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            super.onNavigationEvent(navigationEvent, extras);
            System.out.println("CustomTabsSession :: navigationEvent = [" + navigationEvent + "], extras = [" + extras + "]");

        }

        @Override
        public void onPostMessage(String message, Bundle extras) {
            super.onPostMessage(message, extras);

            System.out.println("CustomTabsSession :: message = [" + message + "], extras = [" + extras + "]");
        }


    };

    /**
     * With no bound client, or when launching throws, the URL opens in Custom_Browser
     * instead.
     */
    private void loadUrlInChromeService(String url) {
        if (mClient == null) {
            redirectInternalWebView(url);
            return;
        }
        try {
            // One session is created per activity and reused for later launches; mayLaunchUrl
            // hints the URL before the launch.
            if (mCustomTabsSession == null) {
                mCustomTabsSession = mClient.newSession(customCallback);
            }
            mCustomTabsSession.mayLaunchUrl(Uri.parse(url), null, null);

            // Use a CustomTabsIntent.Builder to configure CustomTabsIntent.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(BaseActivity.this, R.color.colorAccent));
            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the intent's package keeps the tab in the bound browser instead of another
            // Custom Tabs provider.
            customTabsIntent.intent.setPackage(mPackageNameToBind);
            customTabsIntent.launchUrl(BaseActivity.this, Uri.parse(url));
            EventManager.logEvent(EventManager.gamePage, "Game Open", "CCT");
        } catch (Exception e1) {
            redirectInternalWebView(url);
        }
    }

    /**
     * Launches a fixed companion package when it is installed. If that launch throws, it falls
     * back to the store page through the market scheme and then the web page. When the package is
     * not installed, it goes straight to the store fallbacks.
     */
    public void openCouponCodeApp() {
        String pkg_name = "com.winsofttech.cashbackcoupons";
        if (AppUtils.isPackageInstalled(pkg_name, BaseActivity.this)) {
            try {
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pkg_name);
                startActivity(LaunchIntent);
            } catch (Exception e1) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + pkg_name)));
                } catch (Exception anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + pkg_name)));
                }

            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + pkg_name)));
            } catch (Exception anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + pkg_name)));
            }
        }
    }
}
