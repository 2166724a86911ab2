/*
 * Shows a confirmation dialog with a message and Yes/No buttons on a transparent, title-less
 * window. The constructors only store their arguments. onCreate runs when the dialog is first
 * shown, and it inflates the layout and wires the buttons, so every value must be passed in before
 * show().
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
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;

/**
 * Yes/No dialog; the listeners passed in are attached straight to the two buttons (No without a
 * listener dismisses the dialog).
 */
public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * With this constructor noListener, yesText and noText stay null, so the No button dismisses
	 * the dialog and both labels come from the layout.
	 */
	public ConfirmDialog(Activity a, String msg, View.OnClickListener yesListener) {
		super(a);
		this.activity = a;
		this.message = msg;
		this.yesListener = yesListener;
	}

	public ConfirmDialog(Activity a, String msg, String yesText, View.OnClickListener yesListener, String noText,
			View.OnClickListener noListener) {
		super(a);
		this.activity = a;
		this.message = msg;
		this.yesListener = yesListener;
		this.yesText = yesText;
		this.noText = noText;
		this.noListener = noListener;
	}

	/**
	 * Reached only from the No button when no noListener was given, because that is the one place
	 * this object is attached as a listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNoButtonClick:
			dismiss();
		default:

		}
	}

	View.OnClickListener yesListener;
	View.OnClickListener noListener;
	private Activity activity;
	private String message;
	private String yesText, noText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recharge_alert_msg);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button btnYesButtonClick = (Button) findViewById(R.id.btnYesButtonClick);
		// The Yes listener is the button's whole click handling. It must dismiss the dialog itself
		// if the dialog should close, and a null listener leaves the button with no action.
		btnYesButtonClick.setOnClickListener(yesListener);
		Button btnNoButtonClick = (Button) findViewById(R.id.btnNoButtonClick);
		btnNoButtonClick.setOnClickListener(noListener != null ? noListener : this);
		TextView textView = (TextView) findViewById(R.id.tvMsg);
		textView.setText(message);

		if (!AppUtils.isNullOrNullString(yesText)) {
			btnYesButtonClick.setText(yesText);
		}

		if (!AppUtils.isNullOrNullString(noText)) {
			btnNoButtonClick.setText(noText);
		}
	}

}
