/*
 * Shows a campaign's name, payout, instructions and image, then sends the user to the campaign
 * link when they continue. onContinueBtnClick records the app through addUpdateAppList and then
 * chooses a route. It opens the external browser, a Facebook page, or, through redirectURL, either
 * the browser again or the in-app WebView. That WebView hands Play Store links to an outside
 * activity and shows a progress dialog for other pages. The static Instance is set in onCreate and
 * cleared in onDestroy. With the "is_continue" extra, the continue step runs straight after setup.
 */
package free.mobile.vollet.com;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

public class ScreenOfferDetailsNew extends BaseActivity {
	/**
	 * Shared by lodUrlInternally and its WebView callbacks, and replaced each time a new dialog is
	 * shown.
	 */
	ProgressDialog pd;
	private CampaignManager.Campaign details;
	private static ScreenOfferDetailsNew Instance;
	private Toolbar mToolbar;

	public static ScreenOfferDetailsNew getInstance() {
		return Instance;
	}

	private AppPreferences sharedPref;
	private boolean is_continue = false;

	@Override
	protected void onDestroy() {
		Instance = null;
		super.onDestroy();
	}

	TextView tvAppName, tvSubText, tvDetail;
	ImageView imgIcon;

	private void initializeComponents() {
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvSubText = (TextView) findViewById(R.id.tvSubText);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		tvAppName.setText(details.campName);
		String subText = "Read instruction and Use";
		// The comparison lowercases only the campaign type, so typeCpi must itself be lowercase to
		// match.
		if (details.campType.toLowerCase().equals(CampaignManager.typeCpi)) {
			subText = "Install and Use";
		}
		tvSubText.setText(subText);
		TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
		try {
			// A numeric payout is shown with a label and as a converted amount. For example, "10"
			// goes through as "10.0". Any other text is shown unchanged by the catch.
			String total = details.getTotalPayout();
			double totalPayOut = Double.parseDouble(total);
			Log.i("", totalPayOut + " is a number");
			tvAmount.setText(getLABLE_AMOUNT(ScreenOfferDetailsNew.this) + ""
					+ getConvertedAmount(ScreenOfferDetailsNew.this, totalPayOut + ""));
		} catch (NumberFormatException e) {
			tvAmount.setText(details.getTotalPayout());
		}
		String desc = details.category;
		// Turns each literal backslash-n sequence from the data into a blank line between
		// paragraphs.
		desc = desc.replace("\\n", "\n\n");
		tvDetail.setText(desc);
		// The description field holds the image URL shown in imgIcon.
		String imgUrl = details.description;
		ImageLoaderHolder.getImageLoader(act).displayImage(imgUrl, imgIcon);
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		mActionBar = getSupportActionBar();
		AppUtils.setupActionBar(this, mActionBar, "Details");
		// Runs last, because the continue step needs the views, the action bar and details already
		// set up.
		if (is_continue) {
			onContinueBtnClick(null);
		}
	}

	protected void lodUrlInternally(String iconUrl) {
		final WebView webView = (WebView) findViewById(R.id.wbRedirect);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			// Shows the load percentage in the open dialog, for example "45% Please wait...".
			public void updateProgress(int progress) {
				if (pd != null && pd.isShowing()) {
					pd.setMessage(progress + "% Please wait...");
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					Logger.logMessage("onPageStarted", "---------URL onPageFinished:" + url);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					super.onPageFinished(view, url);
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					Logger.logMessage("onPageStarted", "---------URL onPageStarted:" + url);
					// Store links are stopped in the WebView and handed to whatever app handles
					// market URIs.
					if (url.contains("market://details")) {
						webView.stopLoading();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException anfe) {
						}
					} else if (url.contains("https://play.google.com/store/apps/")) {
						url = url.replace("https://play.google.com/store/apps/", "market://");
						webView.stopLoading();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException anfe) {
						}
					} else {
						// Other pages get a non-cancelable dialog unless one is already showing.
						// onPageFinished dismisses it.
						if (pd == null) {
							pd = ProgressDialog.show(act, "", "Please wait...");
							pd.setCancelable(false);
						} else if (pd != null && !pd.isShowing()) {
							pd = ProgressDialog.show(act, "", "Please wait...");
							pd.setCancelable(false);
						}
					}
					super.onPageStarted(view, url, favicon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The first dialog is shown before loading starts, so it covers the time until the first
		// page event.
		runOnUiThread(new Runnable() {
			public void run() {
				pd = ProgressDialog.show(act, "", "Please wait...");
				pd.setCancelable(false);
			}
		});
		webView.loadUrl(iconUrl);
	}

	public void onContinueBtnClick(View v) {
		// The app is recorded before any route is taken. Country "1" sends the link to the
		// external browser and closes this screen. v is never read, so a null argument works.
		addUpdateAppList(act, details.packageName, details.campName, details.campId, details.endDate, details.country);
		if (!TextUtils.isEmpty(details.country) && details.country.equals("1")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(details.iconUrl));
			startActivity(browserIntent);
			finish();
		} else if (details.iconUrl.contains("facebook")) {
			ScreenOffer.openFacebookPage(this, details.iconUrl);
		} else {
			redirectURL();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every startActivity call in this class comes through here, so a missing handler or
		// failure is logged instead of crashing the screen.
		try {
			super.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
			Logger.logError(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.enableWindowFeature(this);
		super.onCreate(savedInstanceState);
		Instance = this;
		act = this;
		setContentView(R.layout.offer_detail_new);
		updateWindow();
		sharedPref = new AppPreferences(this);
		// Both extras must be read before initializeComponents, which reads details and may act on
		// is_continue.
		details = (CampaignManager.Campaign) getIntent().getSerializableExtra("details");
		is_continue = getIntent().getBooleanExtra("is_continue", false);
		loadAds(this);
		initializeComponents();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void redirectURL() {
		if (!TextUtils.isEmpty(details.iconUrl)) {
			// The event logged depends on how the user got here: a feature click from the offer
			// page, or a continue click on this page.
			if (is_continue) {
				EventManager.logEventWithValue(EventManager.offerPage, EventManager.featureOfferClick,
						EventManager.valueClick, details.campName);
			} else {
				EventManager.logEventWithValue(EventManager.offerDetailPage, EventManager.continueClick,
						EventManager.valueClick, details.campName);
			}
			String url = details.iconUrl;
			// APK links and CPL campaigns open in the external browser. Everything else loads in
			// the in-app WebView.
			if (AppUtils.isApkLink(url)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent);
			} else if (!TextUtils.isEmpty(details.campType) && details.campType.equalsIgnoreCase(CampaignManager.typeCpl)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent);
			} else
				lodUrlInternally(url);
		} else {
			AppUtils.showToast(act, "Redirect link is not available.");
		}
	}
}
