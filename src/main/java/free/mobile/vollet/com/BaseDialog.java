package free.mobile.vollet.com;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
	/**
	 * The only constructor is protected and passes the subclass's context on, so only subclasses or
	 * code in this package can create one.
	 */
	protected BaseDialog(Context context) {
		super(context);
	}
}
