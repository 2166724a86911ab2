// Stand-in for the interstitial listener of the ad network SDK called as com.adincube.sdk.b.a.
package com.adincube.sdk;

/**
 * a: hidden, b: loaded, c: shown.
 */
public interface e {
    void a();

    void b();

    void c();

    void onAdClicked();

    void onError(String error);
}
