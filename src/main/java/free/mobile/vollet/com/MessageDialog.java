/*
 * Shows a one-button message dialog on a transparent, title-less window. onCreate builds it from
 * the message, the optional button label and the optional listener given at construction.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {
	boolean finishOnOk;
	View.OnClickListener okListener;
	String okText;

	public MessageDialog(Context a, String msg, boolean finishOnOk) {
		super(a);
		context = a;
		message = msg;
		this.finishOnOk = finishOnOk;
	}

	public MessageDialog(Context a, String msg, boolean finishOnOk, View.OnClickListener okListener, String okText) {
		super(a);
		context = a;
		this.okText = okText;
		message = msg;
		this.okListener = okListener;
		this.finishOnOk = finishOnOk;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOkButtonClick:
			dismiss();
			// The dialog is dismissed first. The screen is closed only when finishOnOk is set and
			// the context is an Activity; with any other context, only the dialog closes.
			if (finishOnOk && (context instanceof Activity))
				((Activity) context).finish();
		default:

		}
	}

	private Context context;
	private String message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_msg);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button btnOkButtonClick = (Button) findViewById(R.id.btnOkButtonClick);
		// A caller's listener replaces this class's handler entirely. finishOnOk then has no
		// effect, and that listener must dismiss the dialog itself.
		if (okListener != null) {
			btnOkButtonClick.setOnClickListener(okListener);
		} else {
			btnOkButtonClick.setOnClickListener(this);
		}

		// A null or empty okText keeps the layout's label.
		if (!TextUtils.isEmpty(okText)) {
			btnOkButtonClick.setText(okText);
		}

		TextView textView = (TextView) findViewById(R.id.tvMsg);
		textView.setText(message);
	}

}
