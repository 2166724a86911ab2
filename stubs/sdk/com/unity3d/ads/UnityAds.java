// Stand-in for Unity Ads (3.x listener API): initialize makes the rewarded placement ready; show plays it to the end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    /** The placement a show without a placement id plays. */
    static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean ready;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        if (initialized) return;
        initialized = true;
        Log.i("UnityAds", "initialize " + gameId + " test:" + testMode);
        post(() -> {
            ready = true;
            if (UnityAds.listener != null) UnityAds.listener.onUnityAdsReady(PLACEMENT);
        });
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean isReady(String placementId) {
        return ready && PLACEMENT.equals(placementId);
    }

    /** Started, finished completed; the next video is cached at once. */
    public static void show(Activity activity) {
        if (!ready) {
            post(() -> {
                if (listener != null) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            });
            return;
        }
        post(() -> {
            if (listener != null) listener.onUnityAdsStart(PLACEMENT);
        });
        post(() -> {
            if (listener != null) listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
        });
    }
}
