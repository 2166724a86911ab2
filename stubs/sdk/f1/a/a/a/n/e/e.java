// Stand-in for the HTTP request factory type of the crash-reporting kit that f1/a/a/a/n/g/y.java names.
package f1.a.a.a.n.e;

public interface e {
}
