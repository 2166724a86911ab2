// Stand-in for the crash-reporting kit (Crashlytics) that FrechargeApplication starts.
package com.crashlytics.android;

public class a extends f1.a.a.a.i {
}
