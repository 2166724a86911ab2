// Stand-in for the native crash-reporting kit (Crashlytics NDK) that FrechargeApplication starts.
package com.crashlytics.android.c;

public class b extends f1.a.a.a.i {
}
