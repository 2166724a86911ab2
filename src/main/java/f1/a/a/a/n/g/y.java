package f1.a.a.a.n.g;

import io.fabric.sdk.android.Kit;
import f1.a.a.a.n.e.c;
import f1.a.a.a.n.e.e;

/**
 * HTTP PUT REQUEST
 */
public class y extends a {

	public y(Kit context, String tag, String uri, e listener) {
		super(context, tag, uri, listener, c.PUT);
	}
}
