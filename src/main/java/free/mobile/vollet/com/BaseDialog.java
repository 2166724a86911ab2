package free.mobile.vollet.com;

import android.app.Dialog;

public class BaseDialog extends Dialog {
	/**
	 * The only constructor is protected and passes no context, so only subclasses or code in this
	 * package can create one.
	 */
	protected BaseDialog() {
		super(null);
	}
}
