/*
 * Runs the invite-friends screen. It builds a list of share rows for the packages in appList plus
 * a generic share row, and sends the saved share text through whichever app the user picks. One
 * shared listener serves every row and the referral-link view, choosing its action from the view
 * id or from the package name stored as the row's tag. The referral link is read from
 * AppPreferences; when none is saved, it is fetched on a background thread, shortened, saved,
 * appended to the share text and shown. initializeComponents has to run before the rows or the
 * listener are used, because it sets sharedPref and shareText.
 */
package free.mobile.vollet.com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;

import java.math.BigDecimal;

public class ScreenSocialIncent extends BaseActivity {
	public static String PKG_WHATS_APP = "com.whatsapp";
	public static String PKG_FB_APP = "com.facebook.katana";
	public static String PKG_TWITTER_APP = "com.twitter.android";
	public static String PKG_WECHAT_APP = "com.tencent.mm";
	public static String PKG_INSTAGRAM_APP = "com.instagram.android";

	public static int INT_WHATS_APP_DIRECT = 1110;
	public static int INT_WHATS_APP = 1111;

	/**
	 * As initialised, this array holds two packages, so WhatsApp and Facebook rows are built. The
	 * Twitter and WeChat branches below take effect only for names placed in this array.
	 */
	public static String[] appList = new String[] { PKG_WHATS_APP, PKG_FB_APP };

	ProgressDialog pd;
	private ProgressDialog progressDialog;
	String shareText;
	AppPreferences sharedPref;
	TextView tvReferrelLink;

	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.tvReferrelLink) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(tvReferrelLink.getText().toString()));
				startActivity(myIntent);
				return;
			}

			String packageName = (String) v.getTag();
			// Every row built in addInviteFrndComponents carries a String tag, which is either a
			// package name or "other". The "other" tag goes to the system chooser with no target
			// package.
			if (packageName.equals("other")) {
				EventManager.logEventWithValue(EventManager.invitePage, EventManager.inviteClick,
						EventManager.valueClickTertiary, "Other");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(io.presage.R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(sendIntent, "Share with"));
				return;
			} else {
				String appName = "";
				if (packageName.equals(PKG_WHATS_APP)) {
					appName = "WhatsApp";
					// When WhatsApp is installed, the share goes through createShareImg and
					// returns before the event is logged and before the text share below.
					if (AppUtils.isPackageInstalled(PKG_WHATS_APP, ScreenSocialIncent.this)) {
						createShareImg(ScreenSocialIncent.this, PKG_WHATS_APP);
						return;
					}
				} else if (packageName.equals(PKG_FB_APP)) {
					appName = "Facebook";
				} else if (packageName.equals(PKG_TWITTER_APP)) {
					appName = "Twitter";
				} else if (packageName.equals(PKG_WECHAT_APP)) {
					appName = "WeChat";
				}
				if (!AppUtils.isNullOrNullString(appName)) {
					EventManager.logEventWithValue(EventManager.invitePage, EventManager.inviteClick,
							EventManager.valueClickTertiary, appName);
				}
				// A package that matches none of the branches leaves appName empty. No event is
				// logged then, and if the package is missing the toast ends after "Please install
				// ".
				if (!isPackageInstalled(packageName)) {
					AppUtils.showToast(ScreenSocialIncent.this, "Please install " + appName);
				} else {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// setPackage limits the share to that one app, so the chooser offers only that
					// app's targets.
					sendIntent.setPackage(packageName);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(io.presage.R.string.app_name));
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(Intent.createChooser(sendIntent, "Share with"));
				}
				return;
			}
		}
	};

	private void addInviteFrndComponents() {
		TextView tvTotalReferAmount = (TextView) findViewById(R.id.tvTotalReferAmount);
		TextView tvTotalReferAmount1 = (TextView) findViewById(R.id.tvTotalReferAmount1);

		String referralAmount = sharedPref.getString(AppPreferences.logicReferrerAmount);
		String convAmount = getConvertedAmount(ScreenSocialIncent.this, referralAmount);

		// The label shows the single converted amount followed by " x 10 = ", and the product goes
		// in the second view.
		tvTotalReferAmount.setText("Get " + getLABLE_AMOUNT(ScreenSocialIncent.this) + convAmount + " x 10 = ");
		// Ten times the converted amount, e.g. "2.5" gives "25"; text that is not a number still
		// gets a "0" appended.
		try {
			tvTotalReferAmount1.setText(new BigDecimal(convAmount).movePointRight(1).stripTrailingZeros().toPlainString());
		} catch (Exception e) {
			tvTotalReferAmount1.setText(convAmount + "0");
		}

		LinearLayout llShareComponents = (LinearLayout) findViewById(R.id.llShareComponents);
		// Clearing first keeps a repeat call from adding the rows twice.
		llShareComponents.removeAllViews();

		for (int i = 0; i < appList.length; i++) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_invite_friends, null);

			TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
			TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			TextView tvSubText = (TextView) view.findViewById(R.id.tvSubText);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			int resId = 0;
			String appName = "";
			if (appList[i].equals(PKG_WHATS_APP)) {
				resId = R.drawable.whatsapp;
				appName = "WhatsApp";
			} else if (appList[i].equals(PKG_FB_APP)) {
				resId = R.drawable.fb;
				appName = "Facebook";
			} else if (appList[i].equals(PKG_TWITTER_APP)) {
				resId = R.drawable.twitter;
				appName = "Twitter";
			} else if (appList[i].equals(PKG_WECHAT_APP)) {
				resId = R.drawable.wechat;
				appName = "WeChat";
			}
			// resId stays 0 for a package with no branch, which keeps the layout's icon; the name
			// is then empty too.
			if (resId != 0) {
				imgIcon.setBackgroundResource(resId);
			}

			tvAppName.setText(appName);
			tvAmount.setText(getLABLE_AMOUNT(ScreenSocialIncent.this)
					+ getConvertedAmount(ScreenSocialIncent.this, referralAmount));
			tvSubText.setText("Invite friends on " + appName);
			view.setTag(appList[i]);
			view.setOnClickListener(onClick);
			llShareComponents.addView(view);
		}

		// The generic share row is always added last, after the appList rows, and is tagged
		// "other" for the listener.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_invite_friends, null);

		TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
		TextView tvSubText = (TextView) view.findViewById(R.id.tvSubText);
		TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

		imgIcon.setBackgroundResource(R.drawable.share);

		tvAppName.setText("Share with Friends");
		tvSubText.setText("Choose where to share");
		tvAmount.setText(
				getLABLE_AMOUNT(ScreenSocialIncent.this) + getConvertedAmount(ScreenSocialIncent.this, referralAmount));
		view.setTag("other");
		view.setOnClickListener(onClick);
		llShareComponents.addView(view);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// Reuses the saved referral link if present, otherwise fetches a shortened one
	private void getBitLink() {
		String shareTextWithLink = sharedPref.getString(AppPreferences.shareTextWithLinkKey);
		String linkSaved = sharedPref.getString(AppPreferences.referralLinkKey);
		// A fetch is needed when either the stored share text or the stored link is null or empty.
		// Otherwise the saved link is appended to the text only if the text contains no "http".
		// The result is then saved and no request is made.
		if (shareTextWithLink == null || shareTextWithLink.equals("") || linkSaved == null || linkSaved.equals("")) {
			showProgressDialog();
		} else {
			if (!shareTextWithLink.contains("http")) {
				shareTextWithLink += linkSaved;
			}
			sharedPref.saveString(AppPreferences.shareTextWithLinkKey, shareTextWithLink);
			return;
		}
		// The shortening call runs off the main thread, and its result is handled back on the UI
		// thread.
		new Thread() {
			public void run() {
				// The store URL carries the user id from preferences as its referrer parameter.
				String link = AppUtils.shortenUrl("https://play.google.com/store/apps/details?id=" + getPackageName()
						+ "&referrer=" + sharedPref.getString(AppPreferences.userIdKey), ScreenSocialIncent.this);
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						// The progress dialog is dismissed first, and nothing more is done if the
						// screen is already closing.
						if (ScreenSocialIncent.this.isFinishing()) {
							return;
						}

						if (TextUtils.isEmpty(link)) {
							// With finishOnOk set to true, pressing OK also closes this screen.
							// setCancelable(false) stops the back key from dismissing the error.
							Dialog errorDialog = new MessageDialog(ScreenSocialIncent.this,
									"Error in getting Referrel link. Please try again later.", true);
							errorDialog.setCancelable(false);
							errorDialog.show();
							return;
						}
						// The link is appended to whatever share text is stored, and both values
						// are saved. initializeComponents then reloads shareText so that later
						// shares include the link.
						String textWithLink = sharedPref.getString(AppPreferences.shareTextWithLinkKey) + link;
						sharedPref.saveString(AppPreferences.referralLinkKey, link);
						sharedPref.saveString(AppPreferences.shareTextWithLinkKey, textWithLink);
						initializeComponents();
						tvReferrelLink.setVisibility(View.VISIBLE);
						tvReferrelLink.setText(link);
					}
				});
			}
		}.start();
	}

	private void initializeComponents() {
		sharedPref = new AppPreferences(this);
		shareText = sharedPref.getString(AppPreferences.shareTextWithLinkKey);
		tvReferrelLink = (TextView) findViewById(R.id.tvReferrelLink);
		tvReferrelLink.setOnClickListener(onClick);
	}

	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			// getPackageInfo throws for a package that is not installed, and any exception here
			// counts as not installed.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Fetching Referrer link...");
		// Because it is cancelable, the progress dialog can be dismissed while the background
		// request keeps running, and the result is still applied.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public void finish() {
		// Closing through finish, which the home button below uses, returns RESULT_OK with the
		// launching intent to the caller.
		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		AppUtils.enableWindowFeature(this);
		super.onCreate(bundle);
		act = this;
		setContentView(R.layout.screen_social_incent);
		updateWindow();
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();
		AppUtils.setupActionBar(this, mActionBar, "Invite Friends");
		// initializeComponents must come before addInviteFrndComponents and the link check, since
		// both read sharedPref.
		initializeComponents();
		addInviteFrndComponents();
		loadAds(this);
		String linkSaved = sharedPref.getString(AppPreferences.referralLinkKey);
		// A saved link is shown at once. Without one, getBitLink fetches the link and shows it
		// when done.
		if (linkSaved == null || linkSaved.equals("")) {
			getBitLink();
		} else {
			tvReferrelLink.setVisibility(View.VISIBLE);
			tvReferrelLink.setText(linkSaved);
		}

		startInterstitialAdLoading();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startInterstitialAdLoading() {
	}

}
