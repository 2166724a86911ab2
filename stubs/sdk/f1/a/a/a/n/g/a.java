// Stand-in for the request base class of the crash-reporting kit that f1/a/a/a/n/g/y.java extends.
package f1.a.a.a.n.g;

import io.fabric.sdk.android.Kit;
import f1.a.a.a.n.e.c;
import f1.a.a.a.n.e.e;

public abstract class a {
    public a(Kit kit, String tag, String url, e requestFactory, c method) {
    }
}
