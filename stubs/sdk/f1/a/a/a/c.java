// Stand-in for the crash-reporting kit start (Fabric): a(context, kits) records the kits started (readable in c.kits) and logs them.
package f1.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class c {
    public static final List<i> kits = new ArrayList<>();

    public static void a(Context context, i... started) {
        for (i kit : started) {
            kits.add(kit);
            Log.i("CrashKit", "started " + kit.getClass().getName());
        }
    }
}
