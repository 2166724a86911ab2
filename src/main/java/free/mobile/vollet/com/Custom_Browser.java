/*
 * Shows a campaign page from the launching intent in an embedded WebView with back, forward and
 * refresh controls, then reports the visit to the server when the user leaves. onCreate reads the
 * extras, adds a scheme to the URL if it has none, and hands off to setupWebView, which configures
 * the view and starts the load. Progress callbacks drive a blocking dialog only until the first
 * complete load; the pageLoaded flag then turns off that dialog and error handling. On back,
 * CreditTask posts the user, campaign and token; for list launches ("1") the activity waits for
 * the task to finish it, otherwise it finishes at once.
 */
package free.mobile.vollet.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Custom_Browser extends Activity {
	RelativeLayout customBrowserLayout;
	WebView webView;
	ProgressBar progressBar;
	ImageView nextArrow, prevArrow, refreshButton;
	ProgressDialog progressDialog;
	String url;
	String campId;
	String payAmount = null;
	String isFromList = "0";
	boolean pageLoaded = false;
	boolean creditShown = false;
	boolean loadError = false;
	
	/**
	 * Sets each arrow to its enabled or disabled drawable from the WebView's history, so the
	 * arrows match what onPrevArrowClick and onNextArrowClick can actually do; it runs after each
	 * load reaches 100%.
	 */
	private void updateArrows() {
		if (webView.canGoBack()) {
			prevArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous));
		}
		else {
			prevArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_disabled));
		}
		
		if (webView.canGoForward()) {
			nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next));
		}
		else {
			nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_disabled));
		}
			
		
	}

	
	
	@Override
	public void onBackPressed() {
		// Only the exact value "1" takes the waiting path; "0", null or any other value goes to
		// the else branch.
		if(!TextUtils.isEmpty(isFromList) && isFromList.equals("1")) {
			
			try {
				if(webView != null) {
					// The WebView is torn down before the request starts; closing the activity is
					// left to CreditTask.onPostExecute, which calls finish because showDialog is
					// true here.
					webView.onPause();
					webView.loadUrl("");
					webView.stopLoading();  
					webView.destroy();
				}

				new CreditTask(true).execute();

			}catch(Exception e) {
				// If teardown or starting the task throws, the activity closes without sending the
				// credit request.
				finish();				
			}
		}else {
			
			// With showDialog false the task shows nothing and never calls finish, so the activity
			// finishes right below while the request runs in the background, still reading campId
			// and isFromList from this instance.
			new CreditTask(false).execute();
			
			if(webView != null) {
				webView.onPause();
				webView.loadUrl("");
				webView.stopLoading();  
				webView.destroy();
			}
			finish();
		}

	}
	
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.custom_browser);
		
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromList")) {
			isFromList = getIntent().getExtras().getString("isFromList");
		}else {
			// Defaults to "0", so a missing extra behaves like a non-list launch in onBackPressed
			// and CreditTask.
			isFromList = "0";			
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		// These two reads need the intent to carry extras; they do not get the null check used for
		// isFromList and campPayAmount.
		url = getIntent().getExtras().getString("redirectUrl");
		campId = getIntent().getExtras().getString("campId");
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("campPayAmount")) {
			payAmount = getIntent().getExtras().getString("campPayAmount");
		}else {
			payAmount = null;
		}
		if(url != null && !url.equals("")) {
			if(!url.contains("http://") && !url.contains("https://")){
				url = "http://"+url;
			}

		}
		webView = (WebView) findViewById (R.id.wvCustom);


		nextArrow = (ImageView) findViewById(R.id.ivNextArrow);
		prevArrow = (ImageView) findViewById(R.id.ivPrevArrow);
		refreshButton = (ImageView) findViewById(R.id.ivRefresh);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		customBrowserLayout = (RelativeLayout) findViewById(R.id.rlCustomBrowser);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Must run after the views are looked up, because its progress callback uses progressBar,
		// refreshButton and both arrows.
		setupWebView();

	}
	
	public void onNextArrowClick(View v) {
		if(webView.canGoForward()) {
			webView.goForward();
		}
	}
	
	public void onPrevArrowClick(View v) {
		if(webView.canGoBack()) {
			webView.goBack();
		}
	}
	
	public void onRefreshClick(View v) {
		webView.reload();
	}

	@SuppressWarnings("deprecation")
	private void setupWebView() {

			webView.getSettings().setJavaScriptEnabled(true);
		progressBar.setProgress(0);
		
		webView.getSettings().setDomStorageEnabled(true);
		//enable database
		webView.getSettings().setDatabaseEnabled(true);
		
		try {
            // Web databases go under a WebData folder in the app's external files directory; any
            // failure here becomes a RuntimeException and aborts onCreate.
            File rootDir = getExternalFilesDir(null);
            File webDataDir = new File(rootDir, "WebData");

            if (!webDataDir.exists()) {
                webDataDir.mkdirs();
            }
            webView.getSettings().setDatabasePath(webDataDir.getAbsolutePath());

        } catch (Exception e) {
            throw new RuntimeException("Failed to mkdir dirs, " + e.getMessage(), e);
        }
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Errors after the first complete load are ignored; before it, loadError stops the
				// credit toast and the WebView is destroyed, leaving only the error dialog.
				if(pageLoaded)
					return;
				loadError = true;
				AppUtils.showDialog("Error in loading page. Please check your network connection.", Custom_Browser.this, true);
				try {
					if(webView != null) {
						webView.stopLoading();
						webView.destroy();
					}
				}catch(Exception e) {
					
				}
			}
		});
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webView.setWebChromeClient(new WebChromeClient() {
		     public void onProgressChanged(WebView view, int progress) {

		    	 // Progress 100 marks a finished load: the dialog closes, the bar hides, and the
		    	 // arrows are refreshed.
		    	 if(progress == 100) {
		    		 if(progressDialog != null)
		    			 progressDialog.dismiss();
		    		 
		    		 pageLoaded = true;
		    		 // The "press BACK" toast appears at most once per activity, only for list
		    		 // launches, and only if no load error was recorded.
		    		 if(!creditShown && !TextUtils.isEmpty(isFromList) && isFromList.equals("1") && !loadError) {
		    			 creditShown = true;
		    			 AppUtils.showToast(Custom_Browser.this, "Press 'BACK' button to credit your amount.");
		    		 }

		    		 progressBar.setVisibility(View.GONE);
		    		 refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.reload));
		    		 updateArrows();
		    	 }
		    	 else {
		    		 // The percentage dialog is shown only before the first complete load; for
		    		 // example, progress 40 on the first load shows "40% Loading..", while later
		    		 // navigations update just the thin progress bar.
		    		 if(!pageLoaded) {
		    			 progressDialog.setMessage(progress + "% Loading..");
			    		 if(progressDialog != null && !progressDialog.isShowing())
			    			 progressDialog.show();
		    		 }
		    		 Logger.logMessage("isLoadedFirstTime", "isLoadedFirstTime:"+pageLoaded);
		    		 progressBar.setVisibility(View.VISIBLE);
		    		 progressBar.setProgress(progress);
		    	 }
		     }
		 });

		webView.loadUrl(url);
	}
	
	
	/**
	 * Sends the campaign credit request off the UI thread; showDialog decides whether a
	 * "Crediting" dialog blocks the screen and whether the task closes the activity when it ends.
	 */
	private class CreditTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Separate from the activity's loading dialog of the same name; it is created only when
		 * showDialog is true.
		 */
		ProgressDialog progressDialog;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();		
		boolean showDialog;
		
		public CreditTask(boolean showDialog) {
			this.showDialog = showDialog;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				AppPreferences mPreferences = new AppPreferences(Custom_Browser.this);
				
				String userId = mPreferences.getString(AppPreferences.userIdKey);
				
				// The request always carries user_id, need_to_reset "0" and camp_id; is_from_list
				// is added only when isFromList is exactly "1" or "0", and user_token only when a
				// token exists.
				NameValuePair pair1 = new BasicNameValuePair("user_id", userId);
				NameValuePair pair2 = new BasicNameValuePair("need_to_reset", "0");
				NameValuePair pair3 = new BasicNameValuePair("camp_id", campId);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();		
				pairs.add(pair1);
				pairs.add(pair2);
				pairs.add(pair3);
				
				if(!TextUtils.isEmpty(isFromList) && isFromList.equals("1")) {
					NameValuePair pair4 = new BasicNameValuePair("is_from_list", isFromList);
					pairs.add(pair4);					
				}else if(!TextUtils.isEmpty(isFromList) && isFromList.equals("0")) {
					NameValuePair pair4 = new BasicNameValuePair("is_from_list", isFromList);
					pairs.add(pair4);	
				}
				
				String token=AppUtils.getToken(Custom_Browser.this);
				//add token parameter
				if(!TextUtils.isEmpty(token)) {
				NameValuePair pairToken = new BasicNameValuePair("user_token", token);
				pairs.add(pairToken);
				}
				

				String response = AppUtils.postForm("submit_cpc_new.php", pairs, Custom_Browser.this);
				Logger.logMessage("Response", "Camp Submit Response:"+response);
				
				// List launches expect a JSON reply: when result is "true", non-empty balances are
				// stored and the campaign is removed from CampaignManager. Other launches expect
				// the plain text "true". A JSON parse error is swallowed, and any other exception
				// is printed.
				if(!TextUtils.isEmpty(isFromList) && isFromList.equals("1")) {
					try {
						
						JSONObject jsonobject = new JSONObject(response);
						String result = jsonobject.getString("result");
						
						if(result != null && result.equals("true")) {
							String currentAmount = jsonobject.getString("u_current_amount");
							String totalAmount = jsonobject.getString("u_total_amount");
							String strNetworkCommission = jsonobject.getString("add_amount");
					
							if(currentAmount != null && !currentAmount.equals("")) {
								mPreferences.setCurrentBalance(currentAmount);
							}
		
							if(totalAmount != null && !totalAmount.equals("")) {
								mPreferences.setTotalBalance(totalAmount);
							}
		
							if(!TextUtils.isEmpty(strNetworkCommission)) {
								double dNetworkCommission = Double.parseDouble(strNetworkCommission);
							}
							CampaignManager.instance.removeCampaigns(campId);
							
						}						
						
					} catch (JSONException e) {
					}
				}else {
					if(response != null && response.equals("true")) {
						if(CampaignManager.instance != null) {
							CampaignManager.instance.removeCampaigns(campId);
						}
					}
				}
				
								
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Always false whatever the server said; onPostExecute does not read it.
			return false;
		}
		
		
		@Override
		protected void onPreExecute() {
			String crediting = "Please wait...";
			if(showDialog) {
				// With payAmount "5" the message reads "Crediting 5 Rs to your wallet" followed by
				// "Please wait..." on a new line; an empty or null amount keeps the plain "Please
				// wait...".
				if(!TextUtils.isEmpty(payAmount)) {
					crediting = "Crediting "+payAmount+" Rs to your wallet\nPlease wait...";
				}				
				progressDialog = new ProgressDialog(Custom_Browser.this);
				progressDialog.setMessage(crediting);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// Only the waiting path dismisses the dialog and finishes here; the other path already
			// called finish in onBackPressed.
			if(showDialog) {
				if(progressDialog != null)
					progressDialog.dismiss();
				finish();
			}
			
		}

	}
	
	
}
