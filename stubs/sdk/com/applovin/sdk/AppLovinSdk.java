// Stand-in for the AppLovin SDK entry point: start, the per-app instance and its ad service.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AdService adService = new AdService();

    public static void initializeSdk(Context context) {
        getInstance(context);
        Log.i("AppLovinSdk", "initialized");
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AdService getAdService() {
        return adService;
    }

    /** Posts a callback on the main looper, as the SDK delivers them. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class AdService {
        /** Loads a video ad at once and hands it to the listener. */
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            post(() -> listener.adReceived(new AppLovinAd(true)));
        }
    }
}
