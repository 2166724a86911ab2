// Stand-in for AppLovin's rewarded video: preload loads at once; show plays it through and verifies the reward.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;
    private String userIdentifier;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinSdk.post(() -> {
            ad = new AppLovinAd(true);
            if (listener != null) listener.adReceived(ad);
        });
    }

    /** Displayed, playback began, ended fully watched, reward verified (one coin for this user), hidden. */
    public void show(Context context, final AppLovinAdRewardListener reward, final AppLovinAdVideoPlaybackListener playback,
                     final AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        // The reward map below is fixed here at one coin for the set user id, while in AppLovin it
        // comes from the server's reward validation.
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        final Map<String, String> response = new HashMap<>();
        response.put("currency", "coin");
        response.put("amount", "1");
        response.put("user_id", userIdentifier);
        Log.i("AppLovinSdk", "rewarded video for " + userIdentifier);
        AppLovinSdk.post(() -> {
            if (display != null) display.adDisplayed(shown);
            if (playback != null) playback.videoPlaybackBegan(shown);
        });
        AppLovinSdk.post(() -> {
            if (playback != null) playback.videoPlaybackEnded(shown, 100, true);
            if (reward != null) reward.userRewardVerified(shown, response);
        });
        AppLovinSdk.post(() -> {
            if (display != null) display.adHidden(shown);
        });
    }
}
