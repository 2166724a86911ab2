// Stand-in for a loaded AppLovin ad.
package com.applovin.sdk;

public class AppLovinAd {
    public final AppLovinAdSize size;
    private final boolean videoAd;

    public AppLovinAd(AppLovinAdSize size, boolean videoAd) {
        this.size = size;
        this.videoAd = videoAd;
    }

    public boolean isVideoAd() {
        return videoAd;
    }
}
