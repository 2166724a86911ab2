// Stand-in for the native crash-reporting kit (Crashlytics NDK) that FrechargeApplication starts.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk extends io.fabric.sdk.android.Kit {
}
