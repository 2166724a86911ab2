// Stand-in for a settings type of the crash-reporting kit that f1/a/a/a/n/g/x.java names; no members are used.
package f1.a.a.a.n.g;

public class w {
}
