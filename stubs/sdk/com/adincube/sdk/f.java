// Stand-in for the rewarded-video listener of the ad network SDK called as com.adincube.sdk.b.b_2.
package com.adincube.sdk;

import android.util.Log;

/**
 * a: clicked, b: completed (rewarded), c: loaded, d: hidden, e: shown. Each logs the event.
 */
public class f {
    public void a() {
        Log.i("AdNetwork", "rewarded clicked");
    }

    public void b() {
        Log.i("AdNetwork", "rewarded completed");
    }

    public void c() {
        Log.i("AdNetwork", "rewarded loaded");
    }

    public void d() {
        Log.i("AdNetwork", "rewarded hidden");
    }

    public void e() {
        Log.i("AdNetwork", "rewarded shown");
    }
}
