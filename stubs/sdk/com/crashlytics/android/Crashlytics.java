// Stand-in for the crash-reporting kit (Crashlytics) that FrechargeApplication starts.
package com.crashlytics.android;

public class Crashlytics extends io.fabric.sdk.android.Kit {
}
