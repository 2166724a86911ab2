package f1.a.a.a.n.g;

public class u {
    public static final String a = null;
}
