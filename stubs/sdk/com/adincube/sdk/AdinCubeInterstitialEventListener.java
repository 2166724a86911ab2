// Stand-in for the AdinCube SDK's interstitial listener (AdinCube.Interstitial).
package com.adincube.sdk;

public interface AdinCubeInterstitialEventListener {
    void onAdHidden();

    void onAdCached();

    void onAdShown();

    void onAdClicked();

    void onError(String error);
}
