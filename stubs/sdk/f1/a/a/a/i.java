// Stand-in for the crash-reporting kit type (Fabric) that f1.a.a.a.c.a starts and f1/a/a/a/n/g refers to.
package f1.a.a.a;

public class i {
}
