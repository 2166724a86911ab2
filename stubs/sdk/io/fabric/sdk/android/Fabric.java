// Stand-in for the crash-reporting kit start (Fabric): with(context, kits) logs the kits started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("CrashKit", "started " + kit.getClass().getName());
        }
    }
}
