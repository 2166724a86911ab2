// Stand-in for the AdinCube SDK (interstitial and rewarded video): the members the app calls.
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * setAppKey(String) starts the SDK with the app key. Ads load and show at once; every callback is posted
 * on the main looper, in the order a network gives them.
 */
public class AdinCube {
    public static void setAppKey(String appKey) {
        Log.i("AdNetwork", "init " + appKey);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Interstitial: init(Activity) loads, setEventListener sets the listener, isReady(Activity)
     * tells whether an ad is loaded, show(Activity) shows it. After an ad is hidden the next one is loaded, as the network
     * caches the next ad itself.
     */
    public static class Interstitial {
        static AdinCubeInterstitialEventListener listener;
        static boolean loaded;

        public static void init(Activity activity) {
            post(() -> {
                loaded = true;
                if (listener != null) listener.onAdCached();
            });
        }

        public static void setEventListener(AdinCubeInterstitialEventListener listener) {
            Interstitial.listener = listener;
        }

        public static boolean isReady(Activity activity) {
            return loaded;
        }

        public static void show(final Activity activity) {
            if (!loaded) return;
            loaded = false;
            post(() -> {
                if (listener != null) listener.onAdShown();
            });
            post(() -> {
                if (listener != null) listener.onAdHidden();
                init(activity);
            });
        }
    }

    /**
     * Rewarded video: fetch(Activity) loads, setEventListener sets the listener, isReady(Activity)
     * tells whether a video is loaded, show(Activity) plays it through (shown, rewarded, hidden). The app loads the next one.
     */
    public static class Rewarded {
        static AdinCubeRewardedEventListener listener;
        static boolean loaded;

        public static void fetch(Activity activity) {
            post(() -> {
                loaded = true;
                if (listener != null) listener.onAdFetched();
            });
        }

        public static void setEventListener(AdinCubeRewardedEventListener listener) {
            Rewarded.listener = listener;
        }

        public static boolean isReady(Activity activity) {
            return loaded;
        }

        public static void show(Activity activity) {
            if (!loaded) return;
            loaded = false;
            post(() -> {
                if (listener != null) listener.onAdShown();
            });
            post(() -> {
                if (listener != null) listener.onAdCompleted();
            });
            post(() -> {
                if (listener != null) listener.onAdHidden();
            });
        }
    }
}
