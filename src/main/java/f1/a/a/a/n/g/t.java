package f1.a.a.a.n.g;

/**
 * Сущность со сроком действия
 */
public class t {
    public final e a;
    public final b e;
    public final o_2 c;
    public final m d;
    public final long f;
    public final p b;

    public t(final long expiryTime, final e identity,
                      final p data, final o_2 headers,
                      final m meta, final b body,
                      final f flags, final int networkTimeoutMs,
                      final int codeForWebLoadException) {
        this.f = expiryTime;
        this.a = identity;
        this.e = body;
        this.c = headers;
        this.d = meta;
        this.b = data;
    }

    /**
     * Истёк ли срок действия к моменту now
     */
    public boolean a(final long now) {
        return this.f < now;
    }
}
