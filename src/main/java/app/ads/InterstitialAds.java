/*
 * Gates full-screen ads from the AdinCube SDK behind a time interval and a tap count, then carries
 * on with the caller's navigation once the ad closes. getInstance builds one shared instance. Its
 * constructor picks the rewarded or interstitial format from preferences and registers listeners:
 * onAdShown stamps the static timing state and onAdHidden runs finishAdFlow. Callers go through
 * displayInterstitial or show, which store a pending intent, request code and finish flags. When
 * no ad is ready or due, those are acted on at once; otherwise they wait until the ad is
 * dismissed. The static counters outlive the instance until reset or resetCounters clears them.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.adincube.sdk.AdinCubeRewardedEventListener;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.Logger;

import java.util.Calendar;

public class InterstitialAds {
    /**
     * The single shared instance keeps the activity it was built with until show() replaces that
     * field. reset() drops it, so the next getInstance rebuilds it from current preferences.
     */
    private static InterstitialAds instance;
    /**
     * Epoch milliseconds of the last ad shown; 0 means none yet, which makes isTimeToShowAd return
     * true at once.
     */
    public static long lastShownTime;
    /**
     * Counts taps that show() saw while an ad was ready but not yet due; markAdShown sets it back
     * to 0.
     */
    public static int clickCount;
    /**
     * Default tap threshold; isTimeToShowAd overwrites it from preferences whenever the
     * application instance is available.
     */
    public static int clickLimit = 6;
    /**
     * One-shot navigation request saved by show() and consumed by finishAdFlow; null means there
     * is nothing to start.
     */
    private Intent pendingIntent;
    private int pendingRequestCode;
    boolean finishActivity = false;
    private Handler handler = new Handler();
    /**
     * True between a rewarded fetch and onAdFetched, so loadAd does not issue a second fetch while
     * one is pending.
     */
    boolean adLoading = false;
    private Activity activity;
    boolean finishAfterAd;
    ProgressDialog progressDialog;
    /**
     * Static flag; when true, show() calls the SDK at once without the progress dialog and delay.
     * The listeners set it false on shown, hidden and error.
     */
    public static boolean adShowing;
    private AppPreferences config;

    /**
     * Lazily creates the shared instance with the first activity passed; later calls reuse it, and
     * show() still stores the activity it is given.
     */
    public static InterstitialAds getInstance(Activity activity) {
        if (instance == null) {
            instance = new InterstitialAds(activity);
            Log.i("Admob", "INTERSTTIAL ads: 1");

        }
        return instance;
    }

    /**
     * The enablement checks and listener registration run only in the constructor, so dropping the
     * instance is what makes them run again.
     */
    public static void reset() {
        resetCounters();
        instance = null;
    }

    public static void resetCounters() {
        lastShownTime = 0;
        clickCount = 0;
    }

    public static void incrementClickCount() {
        clickCount++;
    }

    /**
     * Decides whether an ad is due. With an interval of 2 minutes, an ad last shown 150000 ms ago
     * passes because 150000 > 120000. At 90000 ms it falls to the tap check and passes only when
     * clickCount equals clickLimit exactly, e.g. on the sixth counted tap under the default of 6.
     */
    public static boolean isTimeToShowAd() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Log.i("isTimeToAdDisplay", "INTERSTTIAL ads click_count::" + clickCount + " :: Total:" + (currentTime - lastShownTime));

        if (lastShownTime == 0) {
            return true;
        }
        // Fallback of 1 minute, used when the application instance is null.
        int intervalInMin = 1;
        if (FrechargeApplication.getInstance() != null) {
            intervalInMin = new AppPreferences(FrechargeApplication.getInstance()).getInt(AppPreferences.adsClickDurationInMin);

        }
        if ((currentTime - lastShownTime) > (intervalInMin * 60 * 1000)) {
            return true;
        }

        if (FrechargeApplication.getInstance() != null) {
            clickLimit = new AppPreferences(FrechargeApplication.getInstance()).getInt(AppPreferences.adsClickCount);

        }
        // This is an equality test, so once clickCount is past clickLimit it stays false until the
        // interval has elapsed or markAdShown resets the count.
        return clickCount == clickLimit;
    }

    /**
     * Reads the format switch on each call. Any exception yields false and so the interstitial
     * format, including the NullPointerException from a null config when the constructor got a
     * null activity.
     */
    public boolean useRewardedAds() {
        try {
            return config.getInt(AppPreferences.useOguryRewardedAds) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Registers listeners only when the preference is present and not "0", the app came from the
     * Play Store and full ads are enabled. Otherwise the instance exists but does not set up the
     * SDK, and isAdReady alone decides whether anything is shown.
     */
    public InterstitialAds(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }
        this.config = new AppPreferences(activity);
        String needToShowOgury = config.getString(AppPreferences.needToShowOguryAds);
        if (AppUtils.isNullOrNullString(needToShowOgury) || needToShowOgury.equals("0") || activity == null) {
            return;
        }
        if (AppUtils.isInstalledFromPlayStore(activity) && config.getNeedToShowFullAds()) {
            Log.i("Admob", "INTERSTTIAL ads: 2");

            if (useRewardedAds()) {
                // Set before the fetch so loadAd sees a request in flight; onAdFetched clears it.
                adLoading = true;
                com.adincube.sdk.AdinCube.Rewarded.fetch(this.activity);
                com.adincube.sdk.AdinCube.Rewarded.setEventListener(new AdinCubeRewardedEventListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Logger.logMessage("AdinAd Listner", "Rewarded AdinAd Listner: onAdClicked");
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adClick);
                    }

                    @Override
                    public void onAdCompleted() {
                    }

                    @Override
                    public void onAdFetched() {
                        adLoading = false;
                        Logger.logMessage("AdinAd Listner", "Rewarded AdinAd Listner: onAdCached");
                        Log.i("Admob", "INTERSTTIAL ads: onAdLoad");
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adLoad);
                        super.onAdFetched();
                    }

                    @Override
                    public void onAdHidden() {
                        super.onAdHidden();
                        // Dismissal is the point where the saved navigation request is finally
                        // carried out.
                        finishAdFlow();
                        adShowing = false;
                        Logger.logMessage("AdinAd Listner", "Rewarded AdinAd Listner: onAdHidden");

                    }

                    @Override
                    public void onAdShown() {
                        super.onAdShown();
                        adShowing = false;
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adOpen);
                        // Restarts both gates: the interval counts from now and the tap count
                        // returns to 0.
                        markAdShown();

                        Logger.logMessage("AdinAd Listner", "Rewarded AdinAd Listner: onAdShown");
                    }
                });
            } else {
                // The interstitial path starts with init and has no fetch call here; readiness is
                // later polled through isReady.
                com.adincube.sdk.AdinCube.Interstitial.init(this.activity);
                com.adincube.sdk.AdinCube.Interstitial.setEventListener(new com.adincube.sdk.AdinCubeInterstitialEventListener() {
                    @Override
                    public void onAdHidden() {
                        finishAdFlow();
                        adShowing = false;
                        Logger.logMessage("AdinAd Listner", "AdinAd Listner: onAdHidden");
                    }

                    @Override
                    public void onAdCached() {
                        Logger.logMessage("AdinAd Listner", "AdinAd Listner: onAdCached");
                        Log.i("Admob", "INTERSTTIAL ads: onAdLoad");
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adLoad);
                    }

                    @Override
                    public void onAdShown() {
                        adShowing = false;
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adOpen);
                        markAdShown();
                        Logger.logMessage("AdinAd Listner", "AdinAd Listner: onAdShown");
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.logMessage("AdinAd Listner", "AdinAd Listner: onAdClicked");
                        EventManager.logEvent(EventManager.oguruyAds, EventManager.oguruy, EventManager.adClick);
                    }

                    @Override
                    public void onError(String s) {
                        adShowing = false;
                        Logger.logMessage("AdinAd Listner", "AdinAd Listner: onError " + s);
                        EventManager.logEventWithValue(EventManager.oguruyAds, EventManager.oguruy, EventManager.adFailValue, "" + s);
                    }
                });
            }

            Log.i("Admob", "INTERSTTIAL ads: 0");

        } else {
            Log.i("Admob", "INTERSTTIAL ads: 3");
        }

    }


    /**
     * Refetches only in the rewarded format and only when no fetch is pending. It returns quietly
     * for a missing or finishing activity.
     */
    private void loadAd() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (useRewardedAds()) {
            if (!adLoading) {
                com.adincube.sdk.AdinCube.Rewarded.fetch(activity);
                adLoading = true;
            }
        }

    }

    /**
     * Completes the caller's request: starts the pending intent for the caller's result under its
     * request code (a negative code asks for none), optionally finishes the activity,
     * then clears the one-shot state so a later close callback cannot replay it.
     */
    private void finishAdFlow() {

        if (activity != null && pendingIntent != null) {
            activity.startActivityForResult(pendingIntent, pendingRequestCode);
        }
        if (activity != null && finishActivity) {

            activity.finish();
        }

        // finishAfterAd only controls this refetch; it has no effect on the intent or on finishing
        // the activity.
        if (finishAfterAd) {
            loadAd();
        }
        finishAfterAd = false;
        pendingIntent = null;
        finishActivity = false;
    }

    /**
     * Static so the SDK listeners can call it without the instance; it only resets the gates and
     * reports nothing back.
     */
    public static void markAdShown() {
        clickCount = 0;
        lastShownTime = Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Uses the same format switch as isAdReady, so the format checked for readiness is the one
     * shown.
     */
    private void showAd(Activity activity) {
        if (useRewardedAds()) {
            com.adincube.sdk.AdinCube.Rewarded.show(activity);
        } else {
            com.adincube.sdk.AdinCube.Interstitial.show(activity);
        }
    }

    /**
     * finishAd asks for a rewarded refetch after the flow, and finish closes the activity after
     * the intent starts. Example: an ad is ready, only 30 seconds have passed since the last one
     * and 2 taps are counted. The count becomes 3 and the intent starts immediately.
     */
    public void show(final Activity activity, Intent intent, int requestCode, boolean finishAd, boolean finish) {
        this.activity = activity;
        this.pendingIntent = intent;
        this.pendingRequestCode = requestCode;
        finishAfterAd = finishAd;
        finishActivity = finish;


        if (!isAdReady() || !isTimeToShowAd()) {
            // Taps are counted only when an ad was available, so time without inventory does not
            // push the count toward the limit.
            if (isAdReady()) {
                incrementClickCount();
            }
            // No ad will appear, so the caller's navigation runs now instead of waiting for
            // onAdHidden.
            finishAdFlow();
            return;
        }
        if (adShowing) {
            showAd(activity);
        } else {
            try {
                showProgress(activity);
                // Give the progress dialog a moment before the ad is shown
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd(activity);
                        hideProgress();
                    }
                }, 1200);
            } catch (Exception e) {
                // If the dialog or the post throws, the ad is shown without delay so the pending
                // flow still reaches onAdHidden.
                Logger.logException(e);
                hideProgress();
                showAd(activity);
            }

        }
    }

    public static void displayInterstitial(Activity activity, Intent intent, int requestCode, boolean finishAd, boolean finish) {
        getInstance(activity).show(activity, intent, requestCode, finishAd, finish);


    }


    /**
     * Asks the SDK, with the stored activity, about the format chosen by useRewardedAds.
     * Exceptions count as not ready, which sends show() straight to finishAdFlow.
     */
    public boolean isAdReady() {
        if (!useRewardedAds()) {
            try {
                return com.adincube.sdk.AdinCube.Interstitial.isReady(activity);
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        } else {
            try {
                return com.adincube.sdk.AdinCube.Rewarded.isReady(activity);
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    /**
     * Cancelable so the user can dismiss it; a failure here is only logged and does not stop the
     * delayed ad.
     */
    public void showProgress(Activity activity) {

        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Showing ads. Please wait...");
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns early when nothing is showing, so a second call does nothing; nulling the field lets
     * the next showProgress start fresh.
     */
    public void hideProgress() {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            Logger.logException(e);
        }


    }
}
