// Stand-in for AppLovin's ad sizes (the app asks for INTERSTITIAL).
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
