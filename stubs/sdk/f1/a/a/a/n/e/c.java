// Stand-in for the HTTP method type of the crash-reporting kit that f1/a/a/a/n/g/y.java uses.
package f1.a.a.a.n.e;

public enum c {
    PUT
}
