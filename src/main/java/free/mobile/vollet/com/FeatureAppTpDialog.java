/*
 * Shows an install prompt with an icon loaded from a URL, a description with a fixed note
 * appended, and one button whose label and click action both come from the caller.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.utils.ImageLoaderHolder;

public class FeatureAppTpDialog extends Dialog {

	public FeatureAppTpDialog(Activity a, String installText, String description, String iconUrl) {
		super(a);
		this.activity = a;
		this.description = description;
		this.installText = installText;
		this.iconUrl = iconUrl;
	}

	private Activity activity;
	private String description;
	private String installText;
	private String iconUrl;

	private TextView descriptionView;
	private Button installButton;
	private ImageView iconView;
	private View.OnClickListener installClickListener;

	/**
	 * Must be called before the dialog is first shown, since onCreate copies this field onto the
	 * button only once. The listener also decides whether the dialog closes.
	 */
	public void setInstallClickListener(View.OnClickListener installClickListener) {
		this.installClickListener = installClickListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_feature_app_tp);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iconView = (ImageView) findViewById(R.id.na_icon);
		ImageLoaderHolder.getImageLoader(activity).displayImage(iconUrl, iconView);

		installButton = (Button) findViewById(R.id.install);
		descriptionView = (TextView) findViewById(R.id.tvDescription);

		String noteText = "Note: Please do not install app which you already install before.";
		// The note follows after one blank line, e.g. a description "Earn coins" shows as "Earn
		// coins", an empty line, then the note.
		descriptionView.setText(description+"\n\n"+noteText);

		installButton.setOnClickListener(installClickListener);
		installButton.setText(installText);

	}
}
