/*
 * Requests and plays rewarded videos from Mintegral, Unity Ads and AppLovin, each behind a
 * per-network daily count compared with a maximum from AppPreferences. Each public show method
 * first checks isWithinDailyLimit, and shows a message dialog instead when that fails. Otherwise
 * it registers SDK listeners, loads, and plays the video as soon as the network reports it ready.
 * Progress goes out through RewardCallback, tagged with one of the TYPE_ constants; every call is
 * null-guarded, so a null callback is accepted. The static resetDailyCounts zeroes all four
 * counters when the stored date no longer matches the current one.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;

import java.util.Map;

public class RewardedAds {

    /**
     * The usual order is onAdStartLoading, onAdLoaded, onAdShown, then onAdComplete, with
     * onAdClicked at any point and onError in place of the rest. Not every network fires every
     * callback. The Unity path reports onAdLoaded when playback starts and calls neither onAdShown
     * nor onError. AppLovin skips the loading pair when an ad is already cached.
     */
    public interface RewardCallback {
        void onAdStartLoading(int adType);

        void onAdClicked(int adType);

        void onAdShown(int adType);

        void onAdLoaded(int adType);

        /**
         * videoCompleted is true only when the network reports a full view: isCompleteView,
         * FinishState.COMPLETED or fullyWatched.
         */
        void onAdComplete(boolean videoCompleted, int adType);

        void onError(String msg, int adType);
    }

    private Context context;
    /**
     * Replaced by a new handler on each loadMintegral call, so only the latest load's listener is
     * attached.
     */
    private MTGRewardVideoHandler mintegralHandler;
    private String logTag = "RewardedAdsManager";
    /**
     * Type codes are passed to every callback and used as the suffix of the daily count keys, e.g.
     * Rewarded_Vid_Count_2 for Unity.
     */
    public static int TYPE_MINTEGRAL = 1;
    public static int TYPE_UNITY = 2;
    public static int TYPE_OTHER = 3;
    public static int TYPE_APPLOVIN = 4;
    /**
     * Shown through AppUtils.showMessageDialog whenever isWithinDailyLimit refuses a request.
     */
    private String noVideoMessage = "Video is not available for the day. Please try tomorrow.";
    private String unityGameId = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String unityPlacementId = "rewardedVideo";
    /**
     * Set when a Unity show is requested before an ad is ready; onUnityAdsReady then shows the ad
     * once and clears the flag.
     */
    private boolean waitingForAdShow = false;
    /**
     * Kept as a field so the preload callback can show the same instance it loaded.
     */
    private AppLovinIncentivizedInterstitial applovinAd;
    private AppPreferences config;


    /**
     * showUnityAd casts this context to AppCompatActivity, so on that path any other context type
     * throws ClassCastException.
     */
    public RewardedAds(Context context) {
        Handler handler = new Handler();
        this.context = context;
        config = new AppPreferences(getContext());

    }

    /**
     * The ad plays automatically from onVideoLoadSuccess, so one call covers both load and show.
     * The listener is registered before load() so that no load event is missed.
     */
    public void loadMintegral(final RewardCallback callback) {
        if (!isWithinDailyLimit(TYPE_MINTEGRAL)) {
            AppUtils.showMessageDialog(noVideoMessage, getContext(), false, true);
            return;
        }
        mintegralHandler = new MTGRewardVideoHandler(
                context, "YOUR_MINTEGRAL_PLACEMENT_ID", "YOUR_MINTEGRAL_UNIT_ID");

        mintegralHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onEndcardShow(String placementId, String unitId) {
                Log.e(logTag, "VideoHandler " +
                        "onEndcardShow : " + (TextUtils.isEmpty(placementId) ? "" : placementId)
                        + "  " + unitId);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                Log.e(logTag, "VideoHandler onAdClose rewardinfo :RewardName:"
                        + rewardName + "RewardAmout:" + rewardAmount + " isCompleteView\uff1a" + isCompleteView);
                // onAdClose is this network's completion signal; isCompleteView is forwarded as
                // videoCompleted regardless of the reward fields.
                if (callback != null) {
                    callback.onAdComplete(isCompleteView, TYPE_MINTEGRAL);
                }
            }

            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
                Log.e(logTag, "VideoHandler onVideoLoadSuccess: "
                        + (TextUtils.isEmpty(placementId) ? "" : placementId) + "  " + unitId);

                // Readiness is checked again before showing; a load that succeeded but is not
                // ready is reported as the generic error "Error".
                if (mintegralHandler.isReady()) {
                    String uid = config.getString(AppPreferences.userIdKey);
                    if (callback != null) {
                        callback.onAdLoaded(TYPE_MINTEGRAL);
                    }
                    mintegralHandler.show(uid, uid);
                } else {
                    if (callback != null) {
                        callback.onError("Error", TYPE_MINTEGRAL);
                    }

                }
            }

            @Override
            public void onLoadSuccess(String placementId, String unitId) {
                Log.e(logTag, "VideoHandler onLoadSuccess: "
                        + (TextUtils.isEmpty(placementId) ? "" : placementId) + "  " + unitId);
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(logTag, "VideoHandler onVideoLoadFail errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, TYPE_MINTEGRAL);
                }

            }


            @Override
            public void onShowFail(String program) {
                Log.e(logTag, "VideoHandler onShowFail=" + program);

            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
                if (callback != null) {
                    callback.onAdClicked(TYPE_MINTEGRAL);
                }
                Log.e(logTag, "VideoHandler onVideoAdClicked : "
                        + (TextUtils.isEmpty(placementId) ? "" : placementId) + "  " + unitId);
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
                Log.e(logTag, "VideoHandler onVideoComplete : "
                        + (TextUtils.isEmpty(placementId) ? "" : placementId) + "  " + unitId);
            }

            @Override
            public void onAdShow() {
                Log.e(logTag, "VideoHandler onAdShow");
                if (callback != null) {
                    callback.onAdShown(TYPE_MINTEGRAL);
                }
            }
        });

        if (callback != null) {
            callback.onAdStartLoading(TYPE_MINTEGRAL);
        }

        mintegralHandler.clearVideoCache();
        mintegralHandler.playVideoMute(2);
        mintegralHandler.load();
    }

    /**
     * Shows at once when UnityAds.isReady for the fixed placement; otherwise it sets
     * waitingForAdShow so the ready event shows the ad. onAdStartLoading is sent before
     * initialisation.
     */
    public void showUnityAd(final RewardCallback callback) {

        if (!isWithinDailyLimit(TYPE_UNITY)) {
            AppUtils.showMessageDialog(noVideoMessage, getContext(), false, true);
            return;
        }
        // Cleared first so a wait left over from an earlier call cannot trigger a show before this
        // request decides.
        waitingForAdShow = false;
        if (callback != null) {
            callback.onAdStartLoading(TYPE_UNITY);
        }

        // The listener given to initialize only logs; the one registered right after with
        // setListener carries the callbacks.
        UnityAds.initialize((AppCompatActivity) getContext(), unityGameId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Logger.logMessage("RewardedAds", "Listener::: Init onUnityAdsReady");
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Logger.logMessage("RewardedAds", "Listener::: Init onUnityAdsReady");

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                Logger.logMessage("RewardedAds", "Listener::: Init onUnityAdsReady");
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                Logger.logMessage("RewardedAds", "Listener::: Init onUnityAdsReady");

            }

        }, testMode);
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Logger.logMessage("RewardedAds", "Listener::: Add AdsReady : " + waitingForAdShow);
                // Show the ad as soon as it becomes ready if it was requested before
                if (waitingForAdShow) {
                    // Cleared before showing so a second ready event for the same request does not
                    // show the ad again.
                    waitingForAdShow = false;
                    Logger.logMessage("RewardedAds", "Listener::: Add AdsReady1");
                    UnityAds.show((AppCompatActivity) getContext());
                }

            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Logger.logMessage("RewardedAds", "Listener::: Add onUnityAdsStart");
                if (callback != null) {
                    callback.onAdLoaded(TYPE_UNITY);
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // Also cleared on finish, so a later ready event does not start an ad nobody
                // requested.
                waitingForAdShow = false;
                Logger.logMessage("RewardedAds", "Listener::: Add onUnityAdsFinish:" + result);
                if (callback != null) {
                    // Only COMPLETED counts as a full view; SKIPPED and ERROR pass false.
                    callback.onAdComplete(result == UnityAds.FinishState.COMPLETED, TYPE_UNITY);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                Logger.logMessage("RewardedAds", "Listener::: Add onUnityAdsStart");
            }
        });
        if (UnityAds.isReady(unityPlacementId)) {
            waitingForAdShow = false;
            UnityAds.show((AppCompatActivity) getContext());
        } else {
            waitingForAdShow = true;
        }
        Logger.logMessage("waitingForAdShow", "Listener::: waitingForAdShow :: " + waitingForAdShow);

    }

    /**
     * Compares two date strings for equality. When the stored one is missing or differs, the
     * current date is saved and the four counters are zeroed; when they match, nothing changes and
     * counts keep growing through the day. The current date comes from the currentTime preference,
     * or from AppUtils.getCurrentDate when that preference is empty.
     */
    public static void resetDailyCounts(AppPreferences config) {
        String currentTime = config.getString(AppPreferences.currentTime);
        if (AppUtils.isNullOrNullString(currentTime)) {
            currentTime = AppUtils.getCurrentDate();
        }

        String rewardVideoDate = config.getString(AppPreferences.rewardedVidDate);
        if (AppUtils.isNullOrNullString(rewardVideoDate) ||
                !rewardVideoDate.equals(currentTime)) {
            config.saveString(AppPreferences.rewardedVidDate, currentTime);
            config.saveInt("Rewarded_Vid_Count_" + TYPE_MINTEGRAL, 0);
            config.saveInt("Rewarded_Vid_Count_" + TYPE_UNITY, 0);
            config.saveInt("Rewarded_Vid_Count_" + TYPE_OTHER, 0);
            config.saveInt("Rewarded_Vid_Count_" + TYPE_APPLOVIN, 0);
        }
    }


    private Context getContext() {
        return context;
    }

    /**
     * The comparison is inclusive: with a maximum of 5, a count of 5 still passes and 6 fails.
     */
    public boolean isWithinDailyLimit(int adType) {
        int currentCount = config.getRewardedVidCount(adType);
        int maxAdsPerDay = config.getInt(AppPreferences.totalDisplayVideoPerDay);
        return maxAdsPerDay >= currentCount;
    }

    /**
     * Creates a new incentivized interstitial on each call and plays it at once if already cached;
     * otherwise it preloads and plays from adReceived. The user id is attached so that results of
     * server-side reward validation reach rewardListener.
     */
    public void showAppLovinAd(final RewardCallback callback) {
        if (!isWithinDailyLimit(TYPE_APPLOVIN)) {
            AppUtils.showMessageDialog(noVideoMessage, getContext(), false, true);
            return;
        }
        applovinAd = AppLovinIncentivizedInterstitial.create(getContext());
        String uid = config.getString(AppPreferences.userIdKey);
        applovinAd.setUserIdentifier(uid);


        // Reward validation events only log, except validationRequestFailed, which reports the
        // response code as an error string.
        final AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(final AppLovinAd ad, final Map response) {
                final String currencyName = (String) response.get("currency");
                final String amountGivenString = (String) response.get("amount");
                Log.i("AppLovinAds", "Rewarded " + amountGivenString + " " + currencyName);
            }

            @Override
            public void userOverQuota(final AppLovinAd ad, final Map response) {
                Log.i("AppLovinAds", "Reward validation request exceeded quota with response: " + response);
            }

            @Override
            public void userRewardRejected(final AppLovinAd ad, final Map response) {
                Log.i("AppLovinAds", "Reward validation request was rejected with response: " + response);
            }

            @Override
            public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
                if (callback != null) {
                    callback.onError("" + responseCode, TYPE_APPLOVIN);
                }
                Log.i("AppLovinAds", "Reward validation request failed with error code: " + responseCode);
            }

            @Override
            public void userDeclinedToViewAd(final AppLovinAd ad) {
                Log.i("AppLovinAds", "User declined to view ad");
            }


        };


        // videoPlaybackEnded is this network's completion signal: fullyWatched becomes
        // videoCompleted.
        final AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(final AppLovinAd ad) {
                Log.i("AppLovinAds", "Video Started");

            }

            @Override
            public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
                Log.i("AppLovinAds", "Video Ended :: " + fullyWatched);
                if (callback != null) {
                    callback.onAdComplete(fullyWatched, TYPE_APPLOVIN);
                }
            }
        };

        final AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd ad) {
                Log.i("AppLovinAds", "Ad Displayed");
                if (callback != null) {
                    callback.onAdShown(TYPE_APPLOVIN);
                }
            }

            @Override
            public void adHidden(final AppLovinAd ad) {
                Log.i("AppLovinAds", "Ad Dismissed");
            }
        };

         final AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(final AppLovinAd ad) {
                if (callback != null) {
                    callback.onAdClicked(TYPE_APPLOVIN);
                }
                Log.i("AppLovinAds", "Ad Click");
            }
        };

        // A cached ad plays immediately, skipping onAdStartLoading and onAdLoaded.
        if (applovinAd.isAdReadyToDisplay()) {
            applovinAd.show(getContext(), rewardListener, videoPlaybackListener, adDisplayListener, adClickListener);
        } else {
            if (callback != null) {
                callback.onAdStartLoading(TYPE_APPLOVIN);
            }
            applovinAd.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    Log.i("AppLovinAds", "Rewarded video loaded.");
                    if (callback != null) {
                        callback.onAdLoaded(TYPE_APPLOVIN);
                    }
                    // Checked again after loading; if the ad is still not ready, nothing is shown
                    // and no further callback follows onAdLoaded.
                    if (applovinAd.isAdReadyToDisplay()) {
                        applovinAd.show(getContext(), rewardListener, videoPlaybackListener, adDisplayListener, adClickListener);
                    }

                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (callback != null) {
                        callback.onError("" + errorCode, TYPE_APPLOVIN);
                    }
                    Log.i("AppLovinAds", "Rewarded video failed to load with error code " + errorCode);

                }
            });
        }


    }
}
