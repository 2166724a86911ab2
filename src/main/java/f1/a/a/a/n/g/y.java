package f1.a.a.a.n.g;

import f1.a.a.a.i;
import f1.a.a.a.n.e.c;
import f1.a.a.a.n.e.e;

/**
 * HTTP PUT REQUEST
 */
public class y extends a {

	public y(i context, String tag, String uri, e listener) {
		super(context, tag, uri, listener, c.PUT);
	}
}
