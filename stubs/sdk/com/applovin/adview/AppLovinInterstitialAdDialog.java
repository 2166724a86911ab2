// Stand-in for AppLovin's interstitial dialog: showing a video ad plays it through (began, ended fully watched).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdVideoPlaybackListener playbackListener;

    /** Clicks come from the user; none happen here. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (ad == null || playbackListener == null) return;
        AppLovinSdk.post(() -> playbackListener.videoPlaybackBegan(ad));
        AppLovinSdk.post(() -> playbackListener.videoPlaybackEnded(ad, 100, true));
    }
}
