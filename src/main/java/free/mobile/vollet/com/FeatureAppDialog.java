/*
 * Shows a featured campaign offer in a title-less dialog with an icon, name, reward line,
 * description and install button. All views are filled in onCreate from the Campaign given to the
 * constructor. The button passes that same Campaign on to ScreenOfferDetails.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;

public class FeatureAppDialog extends Dialog {

	public FeatureAppDialog(Activity a, Campaign offer) {
		super(a);
		this.activity = a;
		this.offer = offer;
	}

	private Activity activity;
	private Campaign offer;

	private ImageView iconView;
	private TextView titleView, shortDescView, descriptionView;
	private Button installButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_feature_app);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		iconView = (ImageView) findViewById(R.id.na_icon);
		titleView = (TextView) findViewById(R.id.na_title);
		shortDescView = (TextView) findViewById(R.id.tvShortDesc);
		installButton = (Button) findViewById(R.id.install);
		descriptionView = (TextView) findViewById(R.id.tvDescription);

		// The title comes from offer.campName and the icon URL from offer.description.
		titleView.setText(offer.campName);
		String iconUrl = offer.description;
		ImageLoaderHolder.getImageLoader(activity).displayImage(iconUrl, iconView);
		// Texts are filled only for an offer that is not a share copy; otherwise the layout
		// defaults stay.
		if (!offer.isShareCopy) {
			if (offer.campType.toLowerCase().equals(CampaignManager.typeCpi)) {
				shortDescView.setText(
						"Follow instructions & GET " + BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, offer.getTotalPayout()));
			} else {
				shortDescView.setText(
						"Follow instructions & GET " + BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, offer.getTotalPayout()));
			}

			try {
				// Parsing only checks that the payout is numeric. A number such as "50" gives
				// "Continue & GET " plus the currency label and the converted amount. Text that
				// fails to parse is shown on the button exactly as stored.
				double payOutReg = Double.parseDouble(offer.getTotalPayout());
				Log.i("", payOutReg + " is a number");
				installButton.setText("Continue & GET " + BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, offer.getTotalPayout()));

			} catch (Exception e) {
				installButton.setText(offer.getTotalPayout());
			}
			// Turns each stored backslash-and-n pair into a real line break, so a category holding
			// "Step 1", backslash, n, "Step 2" shows on two lines.
			descriptionView.setText(offer.category.replace("\\n", "\n"));
		}
		installButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the details screen starts. The extras carry the
				// offer under "details" and an is_continue flag set to true.
				dismiss();
				Intent detailsIntent = new Intent(activity, ScreenOfferDetails.class);
				detailsIntent.putExtra("details", offer);
				detailsIntent.putExtra("is_continue", true);
				activity.startActivity(detailsIntent);
			}
		});
	}

}
