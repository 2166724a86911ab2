/*
 * Shows the offer list screen inside a ScreenOffer activity. It loads campaigns for the saved user
 * id from the server, drops offers whose apps are already installed, and binds the rest to a
 * RecyclerView through OfferAdapter, with a footer of extra ad entry points. Loading runs in
 * CampListTask: onPreExecute shows a blocking progress dialog, doInBackground posts the request
 * and parses the reply, and onPostExecute swaps in the new list and rebuilds the adapter.
 * onPostExecute then acts on the launching intent's "type" extra, or shows a rating or
 * featured-offer dialog. campList, campHashList and featureCamp are shared by the parser, the
 * notification redirect, the random feature pick and updateList, and onViewCreated must run before
 * any of them because it sets Instance and footerView.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.CustomView.CheckInViewFull;
import com.app.arcinfoway.checkin.listener.DownloadClickListener;
import com.ayetstudios.publishersdk.AyetSdk;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.Adapters.OfferAdapter;
import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FeatureAppDialog;
import free.mobile.vollet.com.FeatureAppTpDialog;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferDetails;
import free.mobile.vollet.com.ScreenSocialIncent;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentOfferList extends BaseFragment implements DownloadClickListener
{
    /**
     * Set in onViewCreated and cleared in onDestroy, so getInstance returns null before the view
     * exists and after the fragment is destroyed; callers must check for that.
     */
    public static FragmentOfferList Instance;

    private OfferAdapter adapter;
    private RecyclerView list;
    private ProgressDialog progressDialog;
    private GifImageView gifIv;

    /**
     * Rows of the list. onPostExecute replaces it after a successful load and passes that same
     * object to a new OfferAdapter.
     */
    private ArrayList<Campaign> campList = new ArrayList<>();
    /**
     * Keyed by the camp_id value, which parseCampResponse stores in Campaign.campId. Entries
     * are added on every load and never removed, so ids from earlier loads stay resolvable.
     */
    private HashMap<String, Campaign> campHashList = new HashMap<>();

    /**
     * Inflated in onViewCreated and handed to every new OfferAdapter; showHideVideoLayout and
     * updateGameZopUI change the visibility of its children.
     */
    private View footerView;
    /**
     * Holds the first offer read with is_feature "1". Nothing in this class sets it back to null,
     * so once chosen it survives later loads, and getRandomCampFromTop5 then returns at once.
     * openFeatureDialog shows nothing while it is null.
     */
    private Campaign featureCamp = null;

    private FeatureAppDialog customFeatureDialog;

    private String userId;
    private CheckInViewFull checkInViewFull;
    private View rootView;
    private Handler handler = new Handler();
    private View llAppOfTheDay;
    private Animation zoomin,zoomout;
    private ViewGroup nativeAdContainer;
    private ImageLoader imgLoader;
    private boolean isLoaded;
    /**
     * Read in onResume: when true it is reset and the list is loaded again.
     */
    boolean need_to_refresh_list;

    /**
     * Searches only the inflated layout, so it works only after onCreateView has set rootView.
     */
    private View findViewById(int id)
    {
        return rootView.findViewById(id);
    }

    public static FragmentOfferList getInstance()
    {
        return Instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Instance = FragmentOfferList.this;

        imgLoader = ImageLoaderHolder.getImageLoader(activity);
        // initializeComponents starts CampListTask before footerView is inflated below. This is
        // fine because onPostExecute is delivered on the main thread, which cannot run it until
        // onViewCreated returns.
        initializeComponents();
        removeNotifications();
        // Inflated without a parent; onPostExecute passes it to OfferAdapter as the list footer.
        footerView = activity.getLayoutInflater().inflate(R.layout.include_vista_ads_view, null);
        nativeAdContainer = (ViewGroup) footerView.findViewById(R.id.nat);

        footerView.findViewById(R.id.cardViewMoreNonIncent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaListClick);
                ((ScreenOffer)activity).openWall();
            }
        });

        footerView.findViewById(R.id.llMoreOffers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ScreenOffer)activity).showVideoAds();
            }
        });

        // The whole footer block is hidden unless the isMobvistaOfferActive preference is true;
        // the click listeners above stay attached either way.
        if(!sharedPref.getBoolean(AppPreferences.isMobvistaOfferActive)) {
            footerView.findViewById(R.id.llFooterView).setVisibility(View.GONE);
        }else{
            footerView.findViewById(R.id.llFooterView).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts to the UI thread, so it may be called from any thread, but footerView must already
     * exist, which means onViewCreated has run.
     */
    public void showHideVideoLayout(final int visibility){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.findViewById(R.id.llMoreOffers).setVisibility(visibility);
            }
        });

    }

    /**
     * Removes entries whose campId field equals the argument. It also drops entries with a null
     * or "null" packageName, and entries whose packageName is an installed package. Package checks run on a
     * worker thread, and the result is swapped in on the UI thread.
     */
    public void updateList(final String pkgName) {

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Built off the UI thread and swapped in as a whole, so the list is only
                        // ever changed on the UI thread.
                        final ArrayList<Campaign> list = new ArrayList<>();
                        for (int i = 0; i < campList.size(); i++) {
                            Campaign camp = campList.get(i);
                            if (!camp.campId.equals(pkgName)) {
                                if (!AppUtils.isNullOrNullString(camp.packageName)) {
                                    // Installed state is checked again for each entry, so offers
                                    // installed since the last load are dropped here as well.
                                    boolean isOfferInstalled = AppUtils.isPackageInstalled(camp.packageName, activity);
                                    if (!isOfferInstalled) {
                                        list.add(camp);
                                    }
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // campList is changed in place rather than reassigned, so it
                                    // stays the same object that onPostExecute passed to
                                    // OfferAdapter, and notifyDataSetChanged refreshes that
                                    // adapter.
                                    campList.clear();
                                    campList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }catch (Exception e){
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
     * initializeComponents calls this when AyetSdk is initialized. It makes the top Ayet button
     * and the app-of-the-day card open the same offerwall, and it starts a pulsing animation on
     * the card.
     */
    public void showNativeAdsImage()
    {

        // The label comes from the ayetOfferText preference, which showFeatureCampDialog also uses
        // as its dialog description.
        String sText = sharedPref.getString(AppPreferences.ayetOfferText);
        Button btnAyetOffer = (Button) findViewById(R.id.btnAyetOffer);
        btnAyetOffer.setText(sText);
        btnAyetOffer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventManager.logEvent(EventManager.offerPage, EventManager.ayatClick, EventManager.ayatTopButtonClick);
                openAyetOfferwall();
            }
        });

        llAppOfTheDay = findViewById(R.id.llAppOfTheDay);
        llAppOfTheDay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventManager.logEvent(EventManager.offerPage, EventManager.ayatClick, EventManager.ayatTopButtonClick);
                openAyetOfferwall();
            }
        });
        llAppOfTheDay.setVisibility(View.VISIBLE);

        // Posted so the weight change runs on a later main-thread pass, after the card has been
        // made visible. A missing rlShare, or one that is not a LinearLayout, is caught and only
        // logged.
        llAppOfTheDay.post(new Runnable() {
            @Override
            public void run() {

                try{
                    ((LinearLayout)findViewById(R.id.rlShare)).setWeightSum(3);
                }catch (Exception e){
                    e.printStackTrace();
                }

                llAppOfTheDay.invalidate();
                llAppOfTheDay.requestLayout();

            }
        });

        zoomin = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        zoomout = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);

        // The second setAnimation call replaces the first; the loop really begins with
        // startAnimation(zoomin) at the end of the method.
        llAppOfTheDay.setAnimation(zoomin);
        llAppOfTheDay.setAnimation(zoomout);

        // Each animation's end starts the other one, so the card keeps zooming in and out with no
        // stop condition here. Calling this method again builds a new pair of animations with
        // their own listeners.
        zoomin.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                llAppOfTheDay.startAnimation(zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        zoomout.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                llAppOfTheDay.startAnimation(zoomin);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        llAppOfTheDay.startAnimation(zoomin);
    }

    private void initializeComponents()
    {
        list = (RecyclerView) findViewById(R.id.offerList);

        LinearLayoutManager ll = new LinearLayoutManager(activity);
        list.setLayoutManager(ll);

        // Ads inside the check-in view are enabled only when the app was installed from the Play
        // Store and the full-ads preference is on.
        boolean showAds = AppUtils.isInstalledFromPlayStore(FrechargeApplication.getInstance().getApplicationContext()) && sharedPref.getNeedToShowFullAds();

        checkInViewFull = (CheckInViewFull) findViewById(R.id.checkInView);
        // Settings reach the check-in view as view tags; parseCampResponse later adds the
        // check_in_amount_list tag in the same way.
        checkInViewFull.setTag(R.id.check_in_need_to_convert_amount, sharedPref.getNeedToConvertAmount());
        checkInViewFull.setTag(R.id.check_in_amount_currency, BaseActivity.getLABLE_AMOUNT(activity));
        checkInViewFull.setTag(R.id.check_in_coin_convert, sharedPref.getPayoutRatio());
        checkInViewFull.setTag(R.id.need_to_show_ads, showAds);
        checkInViewFull.setDownloadListner(this);

        String strReferrelAmount = sharedPref.getString(AppPreferences.logicReferrerAmount);
        ImageView ivInvite = (ImageView) findViewById(R.id.ivInvite);
        // With WhatsApp installed, the invite icon shows WhatsApp, matching onReferrelClick, which
        // then shares straight to it.
        if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP, activity))
            ivInvite.setImageResource(R.drawable.ic_whatsapp_new);
        else
            ivInvite.setImageResource(R.drawable.ic_share_offer);

        Button btnReferrel = (Button) findViewById(R.id.btnReferrel);
        btnReferrel.setAllCaps(false);
        // Two-line label: the currency label from getLABLE_AMOUNT is joined directly to the
        // converted referral amount, with no space between them.
        btnReferrel.setText("Invite & Get\n" + BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, strReferrelAmount));

        String str_cost_review_us = sharedPref.getString(AppPreferences.rateAmount);
        Button btnRate = (Button) findViewById(R.id.btnRate);
        // An empty or "0" rateAmount means there is no reward to show, so the button reads just
        // "Rate us".
        if (TextUtils.isEmpty(str_cost_review_us) || str_cost_review_us.equals("0"))
        {
            btnRate.setText("Rate us");
        }
        else
        {
            btnRate.setText("Rate us & Get\n" + BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, str_cost_review_us));
        }

        userId = sharedPref.getString(AppPreferences.userIdKey);
        // First load. Each load creates a new CampListTask, because an AsyncTask instance can be
        // executed only once.
        new CampListTask().execute();
        //gamezop

        String gameZopEnabled = sharedPref.getString(AppPreferences.showGamezop);
        // The rate-us and GameZop sections exclude each other: GameZop is shown only when
        // showGamezop is exactly "1", and rate-us is shown in every other case, including null.
        if (AppUtils.isNullOrNullString(gameZopEnabled) || !gameZopEnabled.equals("1"))
        {
            findViewById(R.id.llRateUs).setVisibility(View.VISIBLE);
            findViewById(R.id.llGameZop).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.llRateUs).setVisibility(View.GONE);
            findViewById(R.id.llGameZop).setVisibility(View.VISIBLE);

            gifIv = (GifImageView) findViewById(R.id.gifIv);

            try
            {
                // The animated icon is read from assets; any failure to load it falls back to the
                // static GameZop drawable.
                GifDrawable gifDrawable = new GifDrawable(activity.getAssets(), "Icon_GIf.gif");
                gifIv.setImageDrawable(gifDrawable);
            }
            catch (Exception e)
            {
                gifIv.setImageResource(R.drawable.ic_gamezop_round);
                e.printStackTrace();
            }

            findViewById(R.id.llGameZop).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ScreenOffer) activity).onGameZopClick();
                }
            });
            findViewById(R.id.btnPlayEarn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ScreenOffer) activity).onGameZopClick();
                }
            });
        }

        if (AyetSdk.isInitialized())
            showNativeAdsImage();

        // These listeners are attached whether or not the rate-us section is visible.
        findViewById(R.id.llRateUs).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity.onRateDialogOpen(activity, false);
            }
        });
        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity.onRateDialogOpen(activity, false);
            }
        });
        findViewById(R.id.llInvite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onReferrelClick(v);
            }
        });
        findViewById(R.id.btnReferrel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onReferrelClick(v);
            }
        });
    }

    /**
     * A missing activity is treated the same as one that is finishing.
     */
    private boolean isActivityFinish()
    {
        if (activity == null) return true;
        if (activity.isFinishing()) return true;

        return false;
    }

    @Override
    public void onResume()
    {

        ScreenOffer.setIsThirdPartyScreenOpen(false);
        ((ScreenOffer) activity).isAyetOpen = false;

        // The flag is cleared before the reload starts, so resuming again while the task runs does
        // not start a second load.
        if (need_to_refresh_list) {
            need_to_refresh_list = false;
            new CampListTask().execute();
        }
        super.onResume();

    }

    /**
     * The view argument is not read, which is why the delayed call from showIntentActions can pass
     * null. With WhatsApp installed, the activity builds a share image for it; otherwise the
     * social incentive screen opens.
     */
    public void onReferrelClick(View view)
    {
        if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP, activity))
        {
            ((ScreenOffer) activity).createShareImg(activity, ScreenSocialIncent.PKG_WHATS_APP);
        }
        else
            startActivity(new Intent(activity, ScreenSocialIncent.class));
    }

    /**
     * Does nothing once the activity is gone or finishing, so late callbacks from dialogs or
     * intent handling can call it safely.
     */
    private void openAyetOfferwall()
    {
        if (activity == null) return;
        if (activity.isFinishing()) return;

        ((ScreenOffer) activity).openAyetOfferwall();
    }

    /**
     * Shows FeatureAppDialog for featureCamp on a transparent window. It does nothing when no
     * feature offer was found, and any exception from creating or showing the dialog is only
     * logged.
     */
    private void openFeatureDialog()
    {
        try
        {
            if (activity == null || activity.isFinishing() || featureCamp == null) return;

            customFeatureDialog = new FeatureAppDialog(activity, featureCamp);
            customFeatureDialog.setCancelable(true);
            customFeatureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customFeatureDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens ScreenOfferDetails for an offer named in the intent extras. Two shapes are accepted: a
     * plain "camp_id", logged as a local push, or a "camp_details" JSON string carrying camp_id,
     * logged as a push notification. Ids missing from campHashList, such as offers dropped because
     * their app is installed, open nothing. It relies on a load having filled campHashList, which
     * is why it is reached only through onPostExecute.
     */
    private void redirectToDetailScreen(Bundle bundle)
    {
        if (bundle != null && bundle.containsKey("camp_id"))
        {

            String camp_id = bundle.getString("camp_id");
            Campaign camp = campHashList.get(camp_id);
            if (camp == null) return;
            EventManager.logEventWithValue(EventManager.localPush, EventManager.offerClick, EventManager.valueClick, camp.campName);
            Intent intent = new Intent(activity, ScreenOfferDetails.class);
            intent.putExtra("details", camp);
            startActivity(intent);
            return;
        }

        // A null bundle, or a missing or malformed camp_details, throws inside this try and is
        // only logged, so no screen opens.
        try
        {
            String details = bundle.getString("camp_details");
            JSONObject detailsJson = new JSONObject(details);
            String pkgName = detailsJson.getString("camp_pkg_name");
            String camp_id = detailsJson.getString("camp_id");
            final Campaign camp = campHashList.get(camp_id);
            if (camp == null) return;

            EventManager.logEventWithValue(EventManager.pushNotification, EventManager.offerClick, EventManager.valueClick, camp.campName);

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, ScreenOfferDetails.class);
                    intent.putExtra("details", camp);
                    startActivity(intent);
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * i runs from 0 to 9, so the cancelled ids are 1112 + 0 - 1 = 1111 through 1112 + 9 - 1 =
     * 1120.
     */
    private void removeNotifications()
    {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 10; i++)
        {
            manager.cancel(1112 + i - 1);
        }
        // Resets the messaging service's processing flag each time the list view is created.
        MyFirebaseMessagingService.isProcessing = false;
    }

    /**
     * Returns true only when "result" is exactly "true". Every key is read before anything is
     * saved, so a missing key throws, nothing is stored, and the method returns false. u_id is
     * always saved, while the referrer id and the balances are saved only when non-empty, so blank
     * values never overwrite stored ones.
     */
    private boolean saveNewAmountDetails(JSONObject userAmount)
    {
        try
        {
            String result = userAmount.getString("result");
            if (result != null && result.equals("true"))
            {
                String Id = userAmount.getString("u_id");
                String ReferrelId = userAmount.getString("u_referrer_id");
                String Amount = userAmount.getString("u_current_amount");
                String TotalBalance = userAmount.getString("u_total_balance");

                sharedPref.saveString(AppPreferences.userIdKey, Id);
                if (ReferrelId != null && !ReferrelId.equals(""))
                    sharedPref.saveString(AppPreferences.referralIdKey, ReferrelId);
                if (Amount != null && !Amount.equals(""))
                    sharedPref.setCurrentBalance(Amount);
                if (TotalBalance != null && !TotalBalance.equals(""))
                    sharedPref.setTotalBalance(TotalBalance);

                return true;
            }
        }
        catch (JSONException e)
        {

        }
        return false;
    }

    /**
     * One load of the offer list; a new instance is created for each load, from
     * initializeComponents and from onResume.
     */
    private class CampListTask extends AsyncTask<String, Void, Boolean>
    {
        // Filled on the background thread and handed to campList in onPostExecute, so the list the
        // shown adapter reads is never changed from another thread.
        private final ArrayList<Campaign> loadedList = new ArrayList<>();

        /**
         * The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread. It returns false if the JSON or its "user_amount" object
         * cannot be read; in that case campList is kept as it was. A failure inside the check-in
         * details is logged and does not stop parsing. The raw response is cached only after every
         * entry has been read.
         */
        private boolean parseCampResponse(String strResult)
        {
            try
            {

                JSONObject responseJson = new JSONObject(strResult);
                // A reply without "user_amount" throws here, so the method returns false before
                // any part of camp_list is read.
                saveNewAmountDetails(responseJson.getJSONObject("user_amount"));
                try
                {
                    if (responseJson.has("checkin_details"))
                    {
                        JSONObject checkInObj = responseJson.getJSONObject("checkin_details");
                        String strCheckinDetails = checkInObj.toString();
                        // The tag stays on the view, so if a later reply has no checkin_details,
                        // onPostExecute parses the value from an earlier load again.
                        if (!TextUtils.isEmpty(strCheckinDetails))
                            checkInViewFull.setTag(R.id.check_in_amount_list, strCheckinDetails);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                loadedList.clear();
                JSONArray array = responseJson.getJSONArray("camp_list");
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject o = array.getJSONObject(i);
                    // optString returns "" for a missing key, so package_name is never null in the
                    // checks below.
                    String package_name = o.optString("camp_pkg_name");

                    // Fields are filled from keys whose names differ from the field names:
                    // status holds is_feature, and osVersion holds need_to_share. The rest of this
                    // class relies on this mapping; for example, campHashList is keyed by camp_id.
                    Campaign c = new Campaign(null);

                    c.campId = o.optString("camp_id");
                    c.campName = o.optString("camp_name");
                    c.packageName = package_name;
                    c.description = o.optString("camp_img_link");
                    c.iconUrl = o.optString("camp_redirect_link");
                    c.clickUrl = o.optString("camp_cost");
                    c.extraBonus = o.optString("camp_pay_cost");
                    // payout and bonus default to "0.0" when their keys are missing; every other
                    // field defaults to "".
                    c.payout = o.optString("display_amount", "0.0");
                    c.bonus = o.optString("camp_instant_amount", "0.0");
                    c.campType = o.optString("camp_type");
                    c.category = o.optString("camp_desc");
                    c.endDate = o.optString("time_duration");
                    c.country = o.optString("camp_is_own");
                    c.osVersion = o.optString("need_to_share");
                    c.language = o.optString("share_txt");
                    c.region = o.optString("camp_share_amount");
                    c.tracking = o.optString("check_in_amount");
                    c.status = o.optString("is_feature");
                    c.type = o.optString("camp_share_link");
                    c.isShareCopy = false;
                    c.imageUrl = o.optString("is_active");
                    c.previewUrl = o.optString("is_active_for_day");
                    c.rewardText = o.optString("camp_ret_desc");
                    c.termsUrl = o.optString("camp_ret_price");
                    c.extra = o.optString("camp_ret_days");
                    c.notes = o.optString("updated_date");

                    // Offers whose package is already installed, and one fixed package, are left
                    // out of both the list (with their share entry) and the lookup map.
                    if (!AppUtils.isPackageInstalled(package_name, activity))
                    {
                        if (!package_name.equals("com.winsoftware.playandrecharge"))
                        {
                            loadedList.add(c);
                            // Map entries are added as each offer is read, so ids from a reply
                            // that later fails to parse remain in campHashList even though
                            // campList keeps its old contents.
                            campHashList.put(c.campId, c);

                            // Only the first match is taken, because featureCamp is checked for
                            // null first; a later offer marked "1" never replaces it.
                            if (featureCamp == null && !TextUtils.isEmpty(c.status) && c.status.equals("1"))
                            {
                                featureCamp = c;
                            }
                            // offers that need sharing get an extra share entry in the list
                            if (!TextUtils.isEmpty(c.osVersion) && c.osVersion.equals("1"))
                            {
                                Campaign copy = new Campaign(c);
                                copy.isShareCopy = true;
                                loadedList.add(copy);
                            }
                        }
                    }
                }

                // Cached only after the whole array has been read, so a reply that fails partway
                // through is never stored.
                sharedPref.saveString(AppPreferences.campListResponse, strResult);

                return true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
            // Read from preferences on each run, so a u_id saved from the previous reply is the
            // one sent.
            String userId = sharedPref.getString(AppPreferences.userIdKey);
            postParams.add(new BasicNameValuePair("user_id", userId));
            String strResult = AppUtils.postForm("get_camp_list_new.php", postParams, activity);

            // A null or empty reply returns false, and onPostExecute then keeps the existing
            // campList.
            if (strResult != null && !strResult.equals(""))
            {
                return parseCampResponse(strResult);
            }
            else
            {
                if (strResult != null && strResult.contains(getResources().getString(
                        R.string.txt_InvalidUser)))
                {
                    strResult = getResources().getString(R.string.txt_InvalidUserMessage);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // After a failed load the old list is kept, but a new adapter is still built below, so
            // the list and its footer always appear.
            if (result)
                campList = loadedList;
            if (campList == null)
                campList = new ArrayList<>();

            updateGameZopUI();

            // A new adapter is created on every load, with the current campList and the shared
            // footerView.
            adapter = new OfferAdapter(activity, campList, footerView, null);
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
            ((ScreenOffer) activity).updateAmountUI();

            try
            {
                // Dismissing can throw if the activity window is already gone; the error is logged
                // and the remaining steps still run.
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Runs after campHashList has been filled, so the notification redirects below can
            // find their offers.
            showIntentActions();

            try
            {

                // Reads the tag set by parseCampResponse in this load or an earlier one; check-in
                // parsing is skipped only if no load has ever set it.
                String checkInDetails = (String) checkInViewFull.getTag(R.id.check_in_amount_list);
                if (checkInDetails != null)
                {
                    CheckInActivity.parseCampDetails(activity, checkInDetails);
                    checkInViewFull.refresh();
                }

            }catch (Error | Exception e){
                e.printStackTrace();
            }

            ((ScreenOffer) activity).onPostExecute();
        }

        /**
         * Maps the intent's "type" extra to one action: "3" opens click offers, "5" opens Play
         * Now, "7" opens coupon offers, "10" opens the Ayet offerwall, "4" shows the rating
         * dialog, "9" shows it and also opens the detail screen when camp_id is present, "6" opens
         * the detail screen only, and "11" starts the invite after a delay. Without a "type" key
         * it shows the pending rating dialog, or else the featured offer.
         */
        private void showIntentActions()
        {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null && extras.containsKey("type"))
            {

                String open_dialog = extras.getString("type");
                if (!TextUtils.isEmpty(open_dialog))
                {
                    if (open_dialog.equals("3"))
                    {
                        ((BaseActivity) activity).openNavigationItems(BaseActivity.NAV_TYPE_CLICK_OFFERS);
                    }
                    else if (open_dialog.equals("5"))
                    {
                        ((BaseActivity) activity).openNavigationItems(BaseActivity.NAV_TYPE_PlayNow);
                    }
                    else if (open_dialog.equals("10"))
                    {//AYET Offer
                        ((ScreenOffer) activity).showAyetFromNotification = true;
                        openAyetOfferwall();
                    }
                    else if (open_dialog.equals("4") || open_dialog.equals("9"))
                    {//Rate us and dialog

                        // 4 is for simple open dialog
                        // 9 is for common dialog and camp_id
                        if (open_dialog.equals("9") && extras != null && extras.containsKey("camp_id"))
                        {
                            ((ScreenOffer) activity).onRateDialogOpen(activity, true);
                            redirectToDetailScreen(extras);
                        }
                        else
                            ((ScreenOffer) activity).onRateDialogOpen(activity, true);
                    }
                    else if (open_dialog.equals("6"))
                    {
                        redirectToDetailScreen(extras);
                    }
                    else if (open_dialog.equals("7"))
                    {
                        ((ScreenOffer) activity).openNavigationItems(BaseActivity.NAV_TYPE_COUPON_OFFERS);
                    }
                    else if (open_dialog.equals("11"))
                    {//Invite offer
                        // Invite starts 1000 ms later.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onReferrelClick(null);
                            }
                        }, 1000);
                    }
                    // "-1" matches no branch, and because the key is still present the else branch
                    // below is skipped as well, so later loads repeat neither the intent action
                    // nor the dialogs.
                    activity.getIntent().putExtra("type", "-1");
                }
            }
            else
            {
                // This preference is cleared right after it is used, so the rating dialog appears
                // once; when it is off, the featured offer is offered instead.
                boolean open = sharedPref.getBoolean(AppPreferences.needToShowRatingDialog);
                if (open)
                {
                    ((ScreenOffer) activity).onRateDialogOpen(activity, true);
                    sharedPref.saveBoolean(AppPreferences.needToShowRatingDialog, false);
                }
                else
                    showFeatureCampDialog();
            }
        }
    }

    /**
     * With the tpFeatureDialog preference set to "ayet", a third-party dialog is shown first,
     * built from the Ayet preferences. Its install button opens the Ayet offerwall when the SDK is
     * ready, and the own feature dialog when it is not. Cancelling it falls back to the own
     * feature dialog, choosing a random offer first if none is marked as featured. Any other
     * preference value goes straight to openFeatureDialog.
     */
    private void showFeatureCampDialog()
    {
        String strFeatureType = sharedPref.getString(AppPreferences.tpFeatureDialog);
        if (!TextUtils.isEmpty(strFeatureType) && strFeatureType.equals("ayet"))
        {
            String imageUrl = sharedPref.getString(AppPreferences.ayetOfferUrl);
            String title = sharedPref.getString(AppPreferences.ayetOfferText1);
            String description = sharedPref.getString(AppPreferences.ayetOfferText);

            final FeatureAppTpDialog customFeatureDialog = new FeatureAppTpDialog(activity, description, title, imageUrl);
            customFeatureDialog.setInstallClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    customFeatureDialog.dismiss();

                    if (AyetSdk.isInitialized())
                    {
                        EventManager.logEventWithValue(EventManager.offerPage, EventManager.featureOfferClick, EventManager.valueClick, "AYET");
                        openAyetOfferwall();
                    }
                    else
                        openFeatureDialog();
                }
            });
            customFeatureDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    getRandomCampFromTop5();
                    openFeatureDialog();
                }
            });
            customFeatureDialog.setCancelable(true);
            customFeatureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customFeatureDialog.show();

        }
        else
        {
            openFeatureDialog();
        }

    }

    /**
     * Picks a featured offer at random when none was marked in the reply. It makes at most five
     * attempts and returns at once if featureCamp is already set.
     */
    private void getRandomCampFromTop5()
    {
        if (featureCamp != null) return;
        if (campList != null && campList.size() > 0)
        {
            // max and min are offset by 20, and the offset is removed again below, so the draws
            // cover indices 0 through campList.size().
            int max = campList.size() + 20;
            int min = 20;
            if (campList.size() == 1)
            {
                // A one-row list is taken directly, without the payout check applied below.
                featureCamp = campList.get(0);
                return;
            }
            int nxt = 0;
            while (featureCamp == null && nxt < 5)
            {
                // nextInt(size + 1) + 20 - 20 gives 0 to size. For example, with 3 rows the draw
                // is 0, 1, 2 or 3; a 3 is past the end, throws into the catch, and uses up one of
                // the five attempts.
                int randomNum = new Random().nextInt((max - min) + 1) + min;
                randomNum = randomNum - 20;
                Logger.logMessage("getRandomCampFromTop5", "RandomCampName:::" + randomNum);
                if (randomNum >= 0)
                {
                    try
                    {
                        Campaign camp = campList.get(randomNum);
                        if (camp != null)
                        {
                            // share entries follow their offer, so step back to the offer itself
                            if (camp.isShareCopy)
                            {
                                randomNum = randomNum - 1;
                                camp = campList.get(randomNum);
                            }
                            // Only an offer whose total payout string is all digits is accepted;
                            // otherwise the attempt is only logged and the loop draws again.
                            if (TextUtils.isDigitsOnly(camp.getTotalPayout()))
                            {
                                featureCamp = camp;
                            }
                            else
                            {
                                Logger.logMessage("getRandomCampFromTop5", "RandomCampName::: Not Digit:" + camp.campName);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                nxt++;
            }
        }
        if (featureCamp != null)
            Logger.logMessage("getRandomCampFromTop5", "RandomCampName:" + featureCamp.campName);
        else
            Logger.logMessage("getRandomCampFromTop5", "RandomCampName: NULL");

    }

    /**
     * Shows the footer's GameZop block only when showGamezop is exactly "1", using the same rule
     * as the header in initializeComponents. Failures are ignored.
     */
    private void updateGameZopUI()
    {
        try
        {
            String gameZopEnabled = sharedPref.getString(AppPreferences.showGamezop);
            if (AppUtils.isNullOrNullString(gameZopEnabled) || !gameZopEnabled.equals("1"))
            {
                if(footerView!=null)
                footerView.findViewById(R.id.llGameZopView).setVisibility(View.GONE);
            }
            else
            {
                if(footerView!=null)
                footerView.findViewById(R.id.llGameZopView).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onDestroy()
    {
        // Cleared here so getInstance stops handing out a destroyed fragment.
        Instance = null;
        super.onDestroy();
    }

    /**
     * Acts only when the check-in step both has its button enabled and requires an app download;
     * otherwise the click does nothing.
     */
    @Override
    public void CheckInDownloadAppClickListner(final CheckInActivity.CampDetails campDetails)
    {
        if (campDetails.btnEnable && campDetails.needToDownloadApp1)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Check-In");
            alertDialog.setMessage(
                    campDetails.msgDownloadApp + "Continue Check-In" + "\n\nNote: If you back press while downloading, It will not be counted.");
            alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    if (!TextUtils.isEmpty(campDetails.downloadViewTag))
                    {
                        // Looks for a view carrying the download tag under the drawer layout and
                        // clicks it; when the tag is empty or no such view is found, the offer
                        // wall opens instead.
                        View view = findViewById(com.app.arcinfoway.privacy.R.id.drawer_layout).findViewWithTag(campDetails.downloadViewTag);
                        if (view != null)
                        {
                            view.performClick();
                            return;
                        }
                    }
                    ((ScreenOffer) activity).openWall();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            Dialog dialog = alertDialog.create();
            // Not cancellable, so the user must pick Continue or Cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
