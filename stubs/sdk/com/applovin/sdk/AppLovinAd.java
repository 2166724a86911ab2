// Stand-in for a loaded AppLovin ad.
package com.applovin.sdk;

public class AppLovinAd {
    private final boolean videoAd;

    public AppLovinAd(boolean videoAd) {
        this.videoAd = videoAd;
    }

    public boolean isVideoAd() {
        return videoAd;
    }
}
