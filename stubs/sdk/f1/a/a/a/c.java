// Stand-in for the crash-reporting kit start (Fabric): a(context, kits) logs the kits started.
package f1.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public static void a(Context context, i... started) {
        for (i kit : started) {
            Log.i("CrashKit", "started " + kit.getClass().getName());
        }
    }
}
