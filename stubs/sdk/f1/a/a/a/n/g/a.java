// Stand-in for the request base class of the crash-reporting kit that f1/a/a/a/n/g/y.java extends.
package f1.a.a.a.n.g;

import f1.a.a.a.i;
import f1.a.a.a.n.e.c;
import f1.a.a.a.n.e.e;

public abstract class a {
    public a(i kit, String tag, String url, e requestFactory, c method) {
    }
}
