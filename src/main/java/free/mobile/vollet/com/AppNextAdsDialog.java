package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog for native ads on the offer screen; ScreenOfferOld builds, styles and shows it.
 */
public class AppNextAdsDialog extends Dialog {

	public AppNextAdsDialog(Activity activity) {
		super(activity);
	}
}
