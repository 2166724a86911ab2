// Stand-in for the AdinCube SDK's rewarded-video listener (AdinCube.Rewarded).
package com.adincube.sdk;

import android.util.Log;

/**
 * Each callback logs the event.
 */
public class AdinCubeRewardedEventListener {
    public void onAdClicked() {
        Log.i("AdNetwork", "rewarded clicked");
    }

    public void onAdCompleted() {
        Log.i("AdNetwork", "rewarded completed");
    }

    public void onAdFetched() {
        Log.i("AdNetwork", "rewarded loaded");
    }

    public void onAdHidden() {
        Log.i("AdNetwork", "rewarded hidden");
    }

    public void onAdShown() {
        Log.i("AdNetwork", "rewarded shown");
    }
}
