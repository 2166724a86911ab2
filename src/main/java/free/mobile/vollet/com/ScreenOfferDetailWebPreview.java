/*
 * Shows a campaign's link in an AdvancedWebView and starts a countdown once a page whose URL
 * contains the campaign's package name has loaded. onCreate reads the campaign from the "details"
 * extra, loads its iconUrl, and posts a report to the server on a background thread. The first
 * qualifying onPageFinished creates the single CountDownTimer. When it ends, a dialog appears, and
 * its button finishes the activity. Back presses go through the web view first and leave the
 * screen only when the web view allows it or the page is still the starting URL.
 */
package free.mobile.vollet.com;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.Fragments.FragmentOfferList;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.AdvancedWebView;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ScreenOfferDetailWebPreview extends BaseActivity implements AdvancedWebView.Listener {
	private String url = "";
	private CampaignManager.Campaign details;
	private AdvancedWebView mWebView;
	private Toolbar mToolbar;
	private CountDownTimer countDownTimer;
	private AppPreferences sharedPref;
	private TextView tvTimer;

	/**
	 * Not cancelable, so the only way out is the button, which finishes the activity through act.
	 */
	private void displayAlertDialog() {
		Dialog dialog = new MessageDialog(this, "You will receive rewards shortly, After client approval.", true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act.finish();
					}
				}, "Earn More");
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Passes every result on to the web view after the base class has seen it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		mWebView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// When the web view returns false, the activity still closes if either URL is missing or
		// the current page equals the starting URL. For example, after following a link to another
		// page, back is ignored until the web view goes back to the start page.
		if (mWebView.onBackPressed()) {
			super.onBackPressed();
		} else {
			final String loadedURL = mWebView.getUrl();
			Logger.logMessage("GameZop", "GameZop::: LoadedUrl:" + loadedURL);
			Logger.logMessage("GameZop", "GameZop::: OriginalUrl:" + mWebView.getOriginalUrl());
			boolean isContain = true;
			if (AppUtils.isNullOrNullString(loadedURL) || AppUtils.isNullOrNullString(url)) {
				isContain = true;
			} else {
				isContain = loadedURL.equals(url);
			}
			if (isContain) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.enableWindowFeature(this);
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.offer_detail_webview_preview);
		updateWindow();
		details = (CampaignManager.Campaign) getIntent().getSerializableExtra("details");
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		mActionBar = getSupportActionBar();
		// Titles longer than 15 characters are cut. For example, "Super Racing Game 3D" becomes
		// "Super Racing Ga". If campName is null, length() throws and the catch leaves the title
		// as that null value.
		String title = details.campName;
		try {
			if (title.length() > 15) {
				title = title.substring(0, 15);
			}
		} catch (Exception e) {
			title = details.campName;
		}
		AppUtils.setupActionBar(this, mActionBar, title);
		mActionBar.setHomeAsUpIndicator(R.drawable.ic_close_);
		sharedPref = new AppPreferences(this);
		// iconUrl holds the page to open. Without it the activity finishes before mWebView is
		// assigned.
		url = details.iconUrl;
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		mWebView = (AdvancedWebView) findViewById(R.id.webview);
		mWebView.setListener(this, this);
		mWebView.loadUrl(url);
		// Runs once per onCreate, after the load has been started.
		sendReportToServer();
	}

	@Override
	protected void onDestroy() {
		// The web view is not created when the activity finishes early in onCreate
		if (mWebView != null) {
			mWebView.onDestroy();
		}
		// Cancelling stops onTick and onFinish from touching views or showing the dialog after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
		super.onDestroy();
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
			String contentDescription, String mimetype) {
		Logger.logMessage("CPC", "Preview: onDownloadRequested : " + url);
		Logger.logMessage("CPC", "Preview: suggestedFilename : " + suggestedFilename);
		Logger.logMessage("CPC", "Preview: mimeType : " + mimeType);
		Logger.logMessage("CPC", "Preview: contentLength : " + contentLength);
	}

	@Override
	public void onExternalPageRequest(String url) {
		Logger.logMessage("CPC", "Preview: onExternalPageRequest : " + url);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		Logger.logMessage("CPC", "Preview: onPageError : " + errorCode);
	}

	@Override
	public void onPageFinished(String url) {
		Logger.logMessage("CPC", "Preview: onPageFinished : " + url);
		// Every finished page is passed on, and the method decides whether the timer should start.
		startLoadingAfterPageStopLoading(url);
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		Logger.logMessage("CPC", "Preview: onPageStarted : " + url);
	}

	@SuppressLint("NewApi")
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	private boolean isFinished = false;

	private void sendReportToServer() {
		// Debug builds never report.
		if (Logger.debugEnabled) {
			return;
		}
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AppPreferences appPrefs = new AppPreferences(ScreenOfferDetailWebPreview.this);
						ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
						String uid = appPrefs.getString(AppPreferences.userIdKey);
						// Sends the stored user id, the campaign id and a fixed amount of "0". Any
						// failure is only printed, and the screen goes on either way.
						pairs.add(new BasicNameValuePair("user_id", uid));
						pairs.add(new BasicNameValuePair("camp_id", details.campId));
						pairs.add(new BasicNameValuePair("need_to_give_amount", "0"));
						String resp = AppUtils.postForm("camp_install_callback.php", pairs,
								ScreenOfferDetailWebPreview.this);
						Logger.logMessage("updateCampaignStatus", "Update Status Response: " + resp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startLoadingAfterPageStopLoading(String currentUrl) {
		// Only one timer per activity: pages that finish later never restart or reset it.
		if (countDownTimer != null) {
			return;
		}
		if (!AppUtils.isNullOrNullString(currentUrl) && currentUrl.contains(details.packageName)) {
			String endDateStr = details.endDate;
			if (AppUtils.isNullOrNullString(endDateStr)) {
				// endDate is used as the countdown length in milliseconds, so this default is 120
				// seconds.
				endDateStr = "120000";
			}
			try {
				// Asks the open offer list to update for this campaign id, and only while
				// ScreenOffer is still alive. Failures are logged and do not stop the timer.
				if (ScreenOffer.Instance != null && !ScreenOffer.Instance.isFinishing()
						&& FragmentOfferList.Instance != null) {
					FragmentOfferList.Instance.updateList(details.campId);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			int timer = Integer.parseInt(endDateStr);
			countDownTimer = new CountDownTimer(timer, 1000) {
				@Override
				public void onFinish() {
					tvTimer.setText("Done");
					isFinished = true;
					displayAlertDialog();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division shows whole seconds. For example, 45500 ms left shows "45
					// Sec".
					tvTimer.setText(millisUntilFinished / 1000 + " Sec");
				}
			}.start();
		}
	}
}
