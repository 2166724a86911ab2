/*
 * Drives the first screen: it either shows sign-in with a list of recent earners, or, when a
 * Google id is stored, asks for gender and age, then registers the device with the backend and
 * opens ScreenOffer. Control passes from onCreate through setUpGender, showAgeDialog and goAhead
 * to the run Runnable, which starts RegistrationTask. onGooglePlusSuccess enters the same chain
 * without the start-up delay. Nearly all shared state lives in AppPreferences: the referrer
 * listener, the registration parser, the advertising id fetch and the system app scan each write
 * keys that other screens read. Background threads hand UI work back through runOnUiThread,
 * AsyncTask callbacks or posts on handle.
 */
package free.mobile.vollet.com;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAds;
import app.ads.RewardedAds;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.SignInButton;
import com.winsofttech.freemobilerecharge.ninegame.R;

import de.hdodenhof.circleimageview.CircleImageView;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;
import free.mobile.vollet.com.utils.PackageNames;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.scottyab.rootbeer.RootBeer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * onGooglePlusSuccess and onGooglePlusFail are the public sign-in outcomes. Both use sharedPref
 * and views bound in onCreate, so onCreate must have run before either is called.
 */
public class SplashActivity extends GooglePlusActivity {
	CircleImageView profile_image;
	private SignInButton sign_in_button;
	ImageView profile_image_default;

	private TextView titleView;

	private String installerPckName;

	private AppPreferences sharedPref;

	/**
	 * Written only by showHideGplusBtn. While it is false, onBackPressed ignores the back key
	 * entirely.
	 */
	boolean needToEnableBackPress = false;

	/**
	 * Loaded from preferences in onCreate and replaced by u_id during a successful parse. Null or
	 * a null-string means the user is not registered yet, and that choice selects which events are
	 * logged on back press, on a server error and on destroy.
	 */
	private String userId;

	/**
	 * Posted by goAhead on handle. It raises isProcessingStarted before starting the task, so a
	 * referrer that arrives later is not written to referralIdKey. Each post starts a fresh
	 * RegistrationTask.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			isProcessingStarted = true;
			new RegistrationTask().execute();
		}
	};

	private boolean isHindiSupported = false;
	private boolean isUserBackWithoutRegistration = false;

	/**
	 * Set in onStop. onDestroy uses it to tell a destroy after the screen was stopped from one
	 * that happened without a stop.
	 */
	private boolean isStopCall = false;

	boolean isSecondHit = false;
	/**
	 * Clears the double-press flag 3000 ms after the first press, which ends the window for the
	 * second press.
	 */
	Runnable runBackPress = new Runnable() {
		@Override
		public void run() {
			isSecondHit = false;
		}
	};

	/**
	 * Leaving takes two presses within 3 s. A press at t=0 shows the toast and arms runBackPress.
	 * A second press at t=2 s cancels the timer and closes the screen. A second press at t=4 s
	 * finds the flag already cleared and starts the cycle again.
	 */
	@Override
	public void onBackPressed() {
		if (needToEnableBackPress) {
			if (!isSecondHit) {
				isSecondHit = true;
				Toast.makeText(this, "Hit again to Back", Toast.LENGTH_SHORT).show();
				handle.postDelayed(runBackPress, 3000);
			} else {
				handle.removeCallbacks(runBackPress);
				// Only an unregistered user's exit is logged as an event.
				if (AppUtils.isNullOrNullString(userId)) {
					EventManager.logEvent(EventManager.splashScreen, EventManager.splashScreenEvent, EventManager.backPress);
				}
				super.onBackPressed();
			}
		}
	}

	/**
	 * Sends the registration POST off the main thread and returns success as its Boolean result.
	 * The three fields carry failure details from the background step to onPostExecute.
	 */
	private class RegistrationTask extends AsyncTask<String, Boolean, Boolean> {

		/**
		 * Shown when the request fails or the reply cannot be parsed. It is replaced for an
		 * invalid-user reply or a forced update.
		 */
		String maintenanceMessage = "We are under maintenance. Please try again later.";
		boolean needForceUpdate = false;
		String redirectLink = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			String userEmail = "";
			String userName = sharedPref.getString(AppPreferences.userName);

			String gEmail = sharedPref.getString(AppPreferences.userGEmailId);
			String gId = sharedPref.getString(AppPreferences.userGId);
			String profilePic = sharedPref.getString(AppPreferences.userProfilePic);

			// userEmail starts empty, so user_email always carries the stored Google email.
			if (TextUtils.isEmpty(userEmail)) {
				userEmail = gEmail;
			}

			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("user_email", userEmail));
			postParams.add(new BasicNameValuePair("user_token", "12121212112"));
			postParams.add(new BasicNameValuePair("user_name", userName));
			postParams.add(new BasicNameValuePair("user_profile_pic", profilePic));
			postParams.add(new BasicNameValuePair("user_g_id", gId));
			postParams.add(new BasicNameValuePair("user_g_email", gEmail));

			String deviceInfo = AppUtils.getDeviceInfo();
			postParams.add(new BasicNameValuePair("device_info", deviceInfo));
			// The speed defaults to "high", also when getNetworkType returns null. Only "0" or
			// "2G" set it to "low".
			String networkSpeed = "high";

			String networkType = AppUtils.getNetworkType(SplashActivity.this);
			if (networkType != null) {
				if (networkType.equals("0") || networkType.equals("2G")) {
					networkSpeed = "low";
				}
			}

			postParams.add(new BasicNameValuePair("internet_type", networkSpeed));

			// Sent only if getReferrerClient stored a referrer under this key before run started
			// the task.
			String referrerId = sharedPref.getString(AppPreferences.referralIdKey);
			if (referrerId != null && !referrerId.equals("")) {
				postParams.add(new BasicNameValuePair("referrer_id", referrerId));
			}

			boolean isSuccess = false;

			// The reply selects one of three paths. A null or empty reply fails with the default
			// message. A reply containing the invalid-user text fails with that resource's message
			// and logs it. Any other reply goes to the parser.
			String response = AppUtils.postForm("user_registration_new.php", postParams, SplashActivity.this);

			if (response != null && !response.equals("") && !response.contains(getResources().getString(R.string.txt_InvalidUser))) {
				isSuccess = parseRegistrationResponse(response);
			} else if (response != null && response.contains(getResources().getString(R.string.txt_InvalidUser))) {
				maintenanceMessage = getResources().getString(R.string.txt_InvalidUserMessage);
				if (AppUtils.isNullOrNullString(userId)) {
					EventManager.logEventWithValue(EventManager.splashScreen, EventManager.splashScreenEvent, EventManager.valueError,
							maintenanceMessage);
				} else {
					EventManager.logEventWithValue(EventManager.splashScreen, EventManager.normalUser, EventManager.valueError, maintenanceMessage);
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the background data load, the switch to ScreenOffer and CampaignManager
			// all start here. redirectToPlayScreen finishes this activity.
			if (result) {
				if (FrechargeApplication.getInstance() != null) {
					SplashActivity.loadData(FrechargeApplication.getInstance().getApplicationContext());
				}
				redirectToPlayScreen();
				CampaignManager.getInstance(SplashActivity.this);

			} else {
				// needForceUpdate is set only in the parser's non-"true" branch. A forced update
				// therefore shows the input dialog with the server's redirect link, and every
				// other failure shows the plain dialog.
				if (needForceUpdate) {
					AppUtils.showInputDialog(maintenanceMessage, SplashActivity.this, redirectLink, false);
				} else {
					AppUtils.showDialog(maintenanceMessage, SplashActivity.this, true);
				}
			}
		}

		/**
		 * Returns true only when every required field parses. Required: result, u_id, u_email,
		 * u_referrer_id, u_session_id, numbers, currentTime, share_text, referrer_link, plus the
		 * required keys inside numbers. A missing one, or an integer setting that does not parse,
		 * returns false, but preferences written before that point stay written.
		 */
		private boolean parseRegistrationResponse(String response) {

			try {
				// Cleared before parsing so that only this reply can set the forced-update state.
				needForceUpdate = false;
				redirectLink = null;

				JSONObject jsonObject = new JSONObject(response);
				String result = jsonObject.getString("result");
				if (result != null && result.equals("true")) {

					// The field userId is assigned before the other required keys are read. If a
					// later key fails, the field keeps the new id even though userIdKey has not
					// been saved yet.
					userId = jsonObject.getString("u_id");
					String userEmail = jsonObject.getString("u_email");
					String referrerId = jsonObject.getString("u_referrer_id");
					String sessionId = jsonObject.getString("u_session_id");
					String campaignIds = jsonObject.getString("numbers");

					String currentTimeServer = jsonObject.getString("currentTime");
					sharedPref.saveString(AppPreferences.currentTime, currentTimeServer);
					RewardedAds.resetDailyCounts(sharedPref);
					String shareText = jsonObject.getString("share_text");
					String referrerLink = jsonObject.getString("referrer_link");
					if (jsonObject.has("payment_error_message")) {
						String paymentErrorMessage = jsonObject.getString("payment_error_message");
						sharedPref.setPaymentErrorMessage(paymentErrorMessage);
					}

					String savedReferrer = sharedPref.getString(AppPreferences.orgReferralIdKey);
					// optBoolean returns false when isNewUser is absent, so such a reply counts as
					// a returning user. The referrer-install event needs both a new user and a
					// referrer saved under orgReferralIdKey.
					boolean isNewUser = jsonObject.optBoolean("isNewUser", false);
					if (isNewUser && !AppUtils.isNullOrNullString(savedReferrer)) {
						EventManager.logEvent(EventManager.referrerDetailsAlt, EventManager.referrerUserInstall,
								EventManager.referrerUserInstallAlt);
					}

					boolean needToSendToken = jsonObject.optBoolean("need_to_send_token", false);
					// This only clears isTokenSubmitted so the token is sent again; nothing here sets
					// it back to true.
					if (needToSendToken) {
						sharedPref.saveBoolean(AppPreferences.isTokenSubmitted, false);
					}

					if (isNewUser) {
						EventManager.logEvent(EventManager.splashScreen, EventManager.splashScreenEvent, EventManager.userRegistered);
						sendLanguageEvent();
						checkSocialAppInstallation(getApplicationContext());
					} else {
						EventManager.logEvent(EventManager.splashScreen, EventManager.normalUser, EventManager.apiCallSuccess);
					}
					// ratingTxt is written on every success, as "" when the key is absent. The
					// has()-guarded keys below instead keep their old value when missing.
					String ratingData = jsonObject.optString(AppPreferences.ratingTxt, "");
					sharedPref.saveString(AppPreferences.ratingTxt, ratingData);
					sharedPref.saveString(AppPreferences.userIdKey, userId);

					// An empty referrer id or session id from the server does not overwrite the
					// stored one.
					if (referrerId != null && !referrerId.equals("")) {
						sharedPref.saveString(AppPreferences.referralIdKey, referrerId);
					}

					if (sessionId != null && !sessionId.equals("")) {
						sharedPref.saveString(AppPreferences.sessionIdKey, sessionId);
					}

					// getBoolean accepts a boolean or the strings "true" and "false" in any case.
					// Any other value throws JSONException and fails the whole parse.
					if (jsonObject.has(AppPreferences.needToConvertAmount)) {
						boolean isNeed = jsonObject.getBoolean(AppPreferences.needToConvertAmount);
						sharedPref.setNeedToConvertAmount(isNeed);
					}

					if (jsonObject.has(AppPreferences.paymentCurrency)) {
						String paymentCurrency = jsonObject.getString(AppPreferences.paymentCurrency);
						sharedPref.saveString(AppPreferences.paymentCurrency, paymentCurrency);
					}

					// getInt also accepts numeric strings. A non-numeric value throws and
					// registration fails.
					if (jsonObject.has(AppPreferences.payoutRatio)) {
						int payoutRatio = jsonObject.getInt(AppPreferences.payoutRatio);
						sharedPref.setPayoutRatio(payoutRatio);
					}

					// getString returns the JSON text whether numbers arrives as a nested object
					// or as a string holding one, so both forms parse here.
					JSONObject jsonObject2 = new JSONObject(campaignIds);
					String minAmount = jsonObject2.getString("logic_min_recharge_amount");

					String needToshowUCAds = jsonObject2.getString("need_to_show_uc_ads");
					String admobAnyhowKey = jsonObject2.getString(AppPreferences.isDisplayAdmobAnyhow);
					String startappAnyhowKey = "0";
					if (jsonObject2.has(AppPreferences.isDisplayStartappAnyhow)) {
						startappAnyhowKey = jsonObject2.getString(AppPreferences.isDisplayStartappAnyhow);
					}
					String displayAdmob = jsonObject2.getString("display_admob");
					// An empty display_admob is stored as "false" rather than "".
					if (TextUtils.isEmpty(displayAdmob)) {
						displayAdmob = "false";
					}

					// These saves happen only after all four required nested keys above have been
					// read. logicReferrerAmount, read next, is still required, so its absence
					// fails the parse after these saves have been made.
					sharedPref.saveString(AppPreferences.minBalanceToRechargeKey, minAmount);
					sharedPref.saveString(AppPreferences.shareTextWithLinkKey, shareText);
					sharedPref.saveString(AppPreferences.referralLinkKey, referrerLink);
					sharedPref.saveString(AppPreferences.isDisplayAdmobKey, displayAdmob);
					sharedPref.saveString(AppPreferences.needToShowUcAds, needToshowUCAds);
					sharedPref.saveString(AppPreferences.isDisplayAdmobAnyhow, admobAnyhowKey);
					sharedPref.saveString(AppPreferences.isDisplayStartappAnyhow, startappAnyhowKey);

					String campaignReferrerAmount = jsonObject2.getString(AppPreferences.logicReferrerAmount);
					sharedPref.saveString(AppPreferences.logicReferrerAmount, campaignReferrerAmount);

					// Boolean.parseBoolean ignores case, so "TRUE" counts as true. Any other text,
					// including "1", counts as false.
					if (jsonObject2.has("need_random_logic")) {
						String needRandomLogic = jsonObject2.getString("need_random_logic");
						sharedPref.setNeedRandomLogic(Boolean.parseBoolean(needRandomLogic));
					}

					if (jsonObject2.has("need_to_show_full_ads")) {
						String isNeededShowFullAds = jsonObject2.getString("need_to_show_full_ads");
						sharedPref.setNeedToShowFullAds(Boolean.parseBoolean(isNeededShowFullAds));
					}

					if (jsonObject2.has(AppPreferences.providerCodeList)) {
						String providerIdList = jsonObject2.getString(AppPreferences.providerCodeList);
						sharedPref.setProviderCodeList(providerIdList);
					}

					if (jsonObject2.has(AppPreferences.providerNameList)) {
						String providerNameList = jsonObject2.getString(AppPreferences.providerNameList);
						sharedPref.setProviderNameList(providerNameList);
					}

					if (jsonObject2.has(AppPreferences.needForDisplayInAppKey)) {
						String needForDisplayInAppValue = jsonObject2.getString(AppPreferences.needForDisplayInAppKey);
						sharedPref.saveString(AppPreferences.needForDisplayInAppKey, needForDisplayInAppValue);
					}

					if (jsonObject2.has(AppPreferences.needToShowInAppInBrowserKey)) {
						String needToShowIninAppInBrowser = jsonObject2.getString(AppPreferences.needToShowInAppInBrowserKey);
						sharedPref.saveString(AppPreferences.needToShowInAppInBrowserKey, needToShowIninAppInBrowser);
					}

					if (jsonObject2.has(AppPreferences.linkNeedToOpenKey)) {
						String linkNeedToOpen = jsonObject2.getString(AppPreferences.linkNeedToOpenKey);
						sharedPref.saveString(AppPreferences.linkNeedToOpenKey, linkNeedToOpen);
					}

					if (jsonObject2.has(AppPreferences.needToForceOpenReferrerKey)) {
						String needToForceOpenReferrer = jsonObject2.getString(AppPreferences.needToForceOpenReferrerKey);
						sharedPref.saveString(AppPreferences.needToForceOpenReferrerKey, needToForceOpenReferrer);
					}

					if (jsonObject2.has("avoid_pkg")) {
						String avoidPkg = jsonObject2.getString("avoid_pkg");
						sharedPref.saveString("avoid_pkg", avoidPkg);
					}

					// optString with a default writes that default when the key is absent, so
					// these keys are reset on every registration instead of being kept. For
					// example, a missing instantPaymentInterval stores "0".
					String instantInterval = jsonObject2.optString(AppPreferences.instantPaymentInterval, "0");
					sharedPref.saveString(AppPreferences.instantPaymentInterval, instantInterval);

					String providerPlanSites = jsonObject2.optString(AppPreferences.providerPlanSiteList, "");
					sharedPref.saveString(AppPreferences.providerPlanSiteList, providerPlanSites);
					sharedPref.saveString(AppPreferences.isPaytmAvailable, jsonObject2.optString(AppPreferences.isPaytmAvailable, "0"));
					sharedPref.saveString(AppPreferences.paytmAmountList, jsonObject2.optString(AppPreferences.paytmAmountList, ""));
					sharedPref.saveString(AppPreferences.paytmErrorMsg, jsonObject2.optString(AppPreferences.paytmErrorMsg, ""));
					// optInt also reads numeric strings. An absent or non-numeric value becomes 0.
					sharedPref.saveInt(AppPreferences.showPlans, jsonObject2.optInt(AppPreferences.showPlans, 0));
					// Each loop writes its keys with one shared default: "" for strings, false for
					// booleans and 0 for ints.
					for (String key : new String[]{AppPreferences.rewardedUnityAds, AppPreferences.rewardedMobvistaAds,
							AppPreferences.rewardedApplovinAds, AppPreferences.reviewAmount, AppPreferences.telegramLink})
						sharedPref.saveString(key, jsonObject2.optString(key, ""));
					sharedPref.saveInt(AppPreferences.totalDisplayVideoPerDay, jsonObject2.optInt(AppPreferences.totalDisplayVideoPerDay, 0));
					// optBoolean takes a boolean or the string "true" or "false" in any case.
					// Anything else gives false.
					for (String key : new String[]{AppPreferences.isAyetOfferActive, AppPreferences.isMobvistaOfferActive, AppPreferences.isApplovinOfferActive})
						sharedPref.saveBoolean(key, jsonObject2.optBoolean(key, false));
					for (String key : new String[]{AppPreferences.tpFeatureDialog, AppPreferences.ayetOfferText, AppPreferences.ayetOfferText1, AppPreferences.rateAmount,
							AppPreferences.updateRedirectUrl, AppPreferences.showGamezop, AppPreferences.gamezopUrl, AppPreferences.needDisplayPlayNow})
						sharedPref.saveString(key, jsonObject2.optString(key, ""));
					for (String key : new String[]{AppPreferences.liveVersionCode, AppPreferences.useCct, AppPreferences.useOguryRewardedAds})
						sharedPref.saveInt(key, jsonObject2.optInt(key, 0));

					String socialAmount = jsonObject2.optString(AppPreferences.amountForSocial, "");
					sharedPref.saveString(AppPreferences.amountForSocial, socialAmount);

					// A server link is saved only when no link is stored yet. Once a link is set,
					// this reply cannot replace it.
					String fbValue = jsonObject2.optString(AppPreferences.fbLink, "");
					String instagrmValue = jsonObject2.optString(AppPreferences.instagramLink, "");
					String twiiterValue = jsonObject2.optString(AppPreferences.twitterLink, "");

					String saveInta = sharedPref.getString(AppPreferences.instagramLink);
					String saveFb = sharedPref.getString(AppPreferences.fbLink);
					String saveTwitter = sharedPref.getString(AppPreferences.twitterLink);

					if (AppUtils.isNullOrNullString(saveFb)) {
						sharedPref.saveString(AppPreferences.fbLink, fbValue);
					}
					if (AppUtils.isNullOrNullString(saveInta)) {
						sharedPref.saveString(AppPreferences.instagramLink, instagrmValue);
					}
					if (AppUtils.isNullOrNullString(saveTwitter)) {
						sharedPref.saveString(AppPreferences.twitterLink, twiiterValue);
					}

					// Unlike the other optional keys, this one defaults to "1" when absent.
					String needToShowOgeryAppValue = jsonObject2.optString(AppPreferences.needToShowOguryAds, "1");
					sharedPref.saveString(AppPreferences.needToShowOguryAds, needToShowOgeryAppValue);

					// Only the exact lowercase "true" stores true. "TRUE" or "1" store false here,
					// unlike the parseBoolean keys above.
					if (jsonObject2.has(AppPreferences.needOguryKey)) {
						String needOgury = jsonObject2.getString(AppPreferences.needOguryKey);
						sharedPref.saveBoolean(AppPreferences.needOguryKey, needOgury.equals("true") ? true : false);
					}

					if (jsonObject2.has(AppPreferences.needSupersonicKey)) {
						String needSupersonic = jsonObject2.getString(AppPreferences.needSupersonicKey);
						sharedPref.saveBoolean(AppPreferences.needSupersonicKey, needSupersonic.equals("true") ? true : false);
					}

					if (jsonObject2.has(AppPreferences.countOnVideoBeakerKey)) {
						String countONVideoBeaker = jsonObject2.getString(AppPreferences.countOnVideoBeakerKey);
						// Expects a decimal integer string. Integer.parseInt rejects "" and
						// decimals with NumberFormatException, which the handler below catches
						// like a missing key. The same holds for the other parseInt calls in
						// this block.
						sharedPref.saveInt(AppPreferences.countOnVideoBeakerKey, Integer.parseInt(countONVideoBeaker));
					}

					if (jsonObject2.has(AppPreferences.noOfClickBeakerKey)) {
						String no_of_click_beaker = jsonObject2.getString(AppPreferences.noOfClickBeakerKey);
						sharedPref.saveInt(AppPreferences.noOfClickBeakerKey, Integer.parseInt(no_of_click_beaker));
					}

					if (jsonObject2.has(AppPreferences.noOpeningBeakerKey)) {
						String no_opening_beaker = jsonObject2.getString(AppPreferences.noOpeningBeakerKey);
						sharedPref.saveInt(AppPreferences.noOpeningBeakerKey, Integer.parseInt(no_opening_beaker));
					}
					if (jsonObject2.has(AppPreferences.loveBeakerKey)) {
						String namelove_beaker = jsonObject2.getString(AppPreferences.loveBeakerKey);
						sharedPref.saveInt(AppPreferences.loveBeakerKey, Integer.parseInt(namelove_beaker));
					}
					if (jsonObject2.has(AppPreferences.lostUserKey)) {
						String namelostUserValue = jsonObject2.getString(AppPreferences.lostUserKey);
						sharedPref.saveInt(AppPreferences.lostUserKey, Integer.parseInt(namelostUserValue));
					}
					if (jsonObject2.has(AppPreferences.noOfSwipedKey)) {
						String no_of_swipedValue = jsonObject2.getString(AppPreferences.noOfSwipedKey);
						sharedPref.saveInt(AppPreferences.noOfSwipedKey, Integer.parseInt(no_of_swipedValue));
					}
					if (jsonObject2.has(AppPreferences.beakerPlacementUrlKey)) {
						String url_of_beaker_placementValue = jsonObject2.getString(AppPreferences.beakerPlacementUrlKey);
						sharedPref.saveString(AppPreferences.beakerPlacementUrlKey, url_of_beaker_placementValue);
					}

					if (jsonObject2.has(AppPreferences.oguryBannerTitleKey)) {
						String ogury_banner_titleValue = jsonObject2.getString(AppPreferences.oguryBannerTitleKey);
						sharedPref.saveString(AppPreferences.oguryBannerTitleKey, ogury_banner_titleValue);
					}

					if (jsonObject2.has(AppPreferences.adcolonyAppIdKey)) {
						String adcolony_app_idValue = jsonObject2.getString(AppPreferences.adcolonyAppIdKey);
						sharedPref.saveString(AppPreferences.adcolonyAppIdKey, adcolony_app_idValue);
					}

					if (jsonObject2.has(AppPreferences.adcolonyBannerIdKey)) {
						String adcolony_banner_idValue = jsonObject2.getString(AppPreferences.adcolonyBannerIdKey);
						sharedPref.saveString(AppPreferences.adcolonyBannerIdKey, adcolony_banner_idValue);
					}

					if (jsonObject2.has(AppPreferences.adcolonyInterstitialIdKey)) {
						String adcolony_interstial_idValue = jsonObject2.getString(AppPreferences.adcolonyInterstitialIdKey);
						sharedPref.saveString(AppPreferences.adcolonyInterstitialIdKey, adcolony_interstial_idValue);
					}

					if (jsonObject2.has(AppPreferences.slotWaitingTimeKey)) {
						String slot_waiting_timeValue = jsonObject2.getString(AppPreferences.slotWaitingTimeKey);
						int valueInt = Integer.parseInt(slot_waiting_timeValue);
						sharedPref.saveInt(AppPreferences.slotWaitingTimeKey, valueInt);
					}

					// Type 1 falls back to 0 when the package in PackageNames.facebookPackage is
					// not installed. For example, a server value of 1 without that app saves 0,
					// while a value of 2 saves 2 either way.
					if (jsonObject2.has("use_share_type")) {
						String shareTypeValue = jsonObject2.getString("use_share_type");
						int type = Integer.parseInt(shareTypeValue);
						boolean isFbInstalled = AppUtils.isPackageInstalled(PackageNames.facebookPackage, SplashActivity.this);
						if (type == 1) {
							if (!isFbInstalled) {
								type = 0;
							}
						}

						sharedPref.saveInt("use_share_type", type);
					}

					if (jsonObject2.has(AppPreferences.maxIncentKey)) {
						String maxIncentKeyValue = jsonObject2.getString(AppPreferences.maxIncentKey);
						int maxIncent = Integer.parseInt(maxIncentKeyValue);
						sharedPref.saveInt(AppPreferences.maxIncentKey, maxIncent);

					}

					if (jsonObject2.has(AppPreferences.openStartAppCountKey)) {
						String openStartIppCountKeyValue = jsonObject2.getString(AppPreferences.openStartAppCountKey);
						sharedPref.saveString(AppPreferences.openStartAppCountKey, openStartIppCountKeyValue);
					}

					if (jsonObject2.has(AppPreferences.openBeakerCountKey)) {
						String openBeakerCountKeyValue = jsonObject2.getString(AppPreferences.openBeakerCountKey);
						sharedPref.saveString(AppPreferences.openBeakerCountKey, openBeakerCountKeyValue);
					}

					if (jsonObject2.has(AppPreferences.doublePriceKey)) {
						String doublePriceValue = jsonObject2.getString(AppPreferences.doublePriceKey);
						sharedPref.saveString(AppPreferences.doublePriceKey, doublePriceValue);
					}

					if (jsonObject2.has(AppPreferences.nimbassNeedToShowKey)) {
						String nimbassNeedToShowKeyValue = jsonObject2.getString(AppPreferences.nimbassNeedToShowKey);
						// The same exact-match rule applies: any text other than lowercase "true"
						// saves false.
						if (nimbassNeedToShowKeyValue.equals("true")) {
							sharedPref.saveBoolean(AppPreferences.nimbassNeedToShowKey, true);
						} else {
							sharedPref.saveBoolean(AppPreferences.nimbassNeedToShowKey, false);
						}
					}

					if (jsonObject2.has(AppPreferences.nimbassNeedCountKey)) {
						String nimbassNeedcountValue = jsonObject2.getString(AppPreferences.nimbassNeedCountKey);
						sharedPref.saveString(AppPreferences.nimbassNeedCountKey, nimbassNeedcountValue);
					}

					if (jsonObject2.has(AppPreferences.nimbassFillRateKey)) {
						String nimbassNeedFillRateValue = jsonObject2.getString(AppPreferences.nimbassFillRateKey);
						sharedPref.saveString(AppPreferences.nimbassFillRateKey, nimbassNeedFillRateValue);
					}

					if (jsonObject2.has(AppPreferences.nimbassFillRateTimeIntervalKey)) {
						String nimbassNeedFillRateTimeintValue = jsonObject2.getString(AppPreferences.nimbassFillRateTimeIntervalKey);
						sharedPref.saveString(AppPreferences.nimbassFillRateTimeIntervalKey, nimbassNeedFillRateTimeintValue);
					}

					if (jsonObject2.has(AppPreferences.nimbassFillRateXKey)) {
						String nimbassFillRateXValue = jsonObject2.getString(AppPreferences.nimbassFillRateXKey);
						sharedPref.saveString(AppPreferences.nimbassFillRateXKey, nimbassFillRateXValue);
					}

					if (jsonObject2.has(AppPreferences.videoTrackKey)) {
						String videoTrackKeyValue = jsonObject2.getString(AppPreferences.videoTrackKey);
						sharedPref.saveString(AppPreferences.videoTrackKey, videoTrackKeyValue);
					}

					if (jsonObject2.has(AppPreferences.adsClickCount)) {
						String showInterClickKeyValue = jsonObject2.getString(AppPreferences.adsClickCount);
						sharedPref.saveInt(AppPreferences.adsClickCount, Integer.parseInt(showInterClickKeyValue));
					}

					if (jsonObject2.has(AppPreferences.adsClickDurationInMin)) {
						String showEndInntervalKeyValue = jsonObject2.getString(AppPreferences.adsClickDurationInMin);
						sharedPref.saveInt(AppPreferences.adsClickDurationInMin, Integer.parseInt(showEndInntervalKeyValue));
					}

					// Reaching this line means every required key was present and every parsed
					// integer was valid.
					return true;
				} else {
					// A failed result must still carry needToForceUpdate, or getString throws and
					// the default maintenance message is shown. error_msg is required only when
					// the update is forced.
					String needToForceUpdate = jsonObject.getString("needToForceUpdate");
					if (needToForceUpdate != null && needToForceUpdate.equals("true")) {
						maintenanceMessage = jsonObject.getString("error_msg");
						redirectLink = jsonObject.optString("redirect_link", "");
						needForceUpdate = true;
					}
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				return false;
			}

			// Reached on a non-"true" result, whether or not an update is forced.
			return false;
		}

	}

	/**
	 * Logs the default locale's language name, for example "English" on an English device. If
	 * reading it throws, the value "Exception" is logged instead.
	 */
	private void sendLanguageEvent() {
		String languageName = "";
		try {
			languageName = Locale.getDefault().getDisplayLanguage();
			EventManager.logEvent(EventManager.splashScreen, EventManager.deviceLanguage, languageName);

		} catch (Exception e) {
			Logger.logException(e);
			languageName = "Exception";
			EventManager.logEvent(EventManager.splashScreen, EventManager.deviceLanguage, languageName);
		}
	}

	private InstallReferrerClient referrerClient;

	private ImageLoader imgLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is added, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.getVersionName(this);

		super.onCreate(savedInstanceState);

		// sharedPref must exist before checkNavigationBarVisibility, getReferrerClient and the
		// later steps, because all of them read or write it.
		sharedPref = new AppPreferences(this);
		checkNavigationBarVisibility(this);
		splashActivity = this;

		imgLoader = ImageLoaderHolder.getImageLoader(SplashActivity.this);

		if (ScreenOffer.getInstance() != null) {
			ScreenOffer.getInstance().finish();
		}
		// Started before the user can reach registration, which gives the referrer a chance to be
		// stored before run sets isProcessingStarted.
		getReferrerClient();
		if (ScreenOfferDetails.getInstance() != null) {
			ScreenOfferDetails.getInstance().finish();
		}
		InterstitialAds.resetCounters();
		try {
			// Keeps the screen on and, from KitKat, lets the window extend under the system bars.
			// A failure here is ignored so the layout still loads.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_splash_screen_new);

		TextView privaryTxtView = (TextView) findViewById(R.id.txt_privacy);
		privaryTxtView.setText("Accept Terms of use & Privacy Policy");
		String value = privaryTxtView.getText().toString().trim();
		SpannableString spanString = new SpannableString(value);
		// The span covers the whole text, from 0 to its length, so every character is underlined.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		privaryTxtView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.white_color));
		privaryTxtView.setText(spanString);

		profile_image = (CircleImageView) findViewById(R.id.profile_image);
		profile_image_default = (ImageView) findViewById(R.id.profile_image_default);
		sign_in_button = (SignInButton) findViewById(R.id.sign_in_button);
		sign_in_button.setSize(SignInButton.SIZE_WIDE);

		AppUtils.getToken(this);
		getGoogleAdvertId(this);
		// Read here so that the first-entry event and the root check run only while the user is
		// unregistered.
		userId = sharedPref.getString(AppPreferences.userIdKey);

		if (AppUtils.isNullOrNullString(userId)) {
			EventManager.logEvent(EventManager.splashScreen, EventManager.splashScreenEvent, EventManager.userEnter);
			checkRootDevice();
		}

		installerPckName = getPackageManager().getInstallerPackageName(getPackageName());

		setUpRoundImages();

		Typeface script_font = Typeface.createFromAsset(getAssets(), "fonts/LCALLIG.TTF");

		titleView = (TextView) findViewById(R.id.tvCenter);

		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(script_font);

		installerPckName = "com.android.vending";

		String userProfileCreated = sharedPref.getString(AppPreferences.userProfileUpdated);
		String userGId = sharedPref.getString(AppPreferences.userGId);

		// isSignedOut: no Google id is stored. That state shows sign-in and the recent list;
		// otherwise the gender and age prompts lead straight to registration.
		boolean isSignedOut = TextUtils.isEmpty(userGId);

		final View mainLayout = findViewById(R.id.rlMain);

		if (isSignedOut) {
			showHideGplusBtn(isSignedOut);
			setClickListner(userGId);
			mainLayout.setVisibility(View.VISIBLE);
			loadProfeData();
		} else {
			showHideGplusBtn(isSignedOut);
			setUpGender(true);
			// The main layout becomes visible inside a post on the list view, so it appears after
			// onCreate returns rather than during it.
			findViewById(R.id.llRecentRecharge).post(new Runnable() {
				@Override
				public void run() {
					mainLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		// Both branches show the round profile image. Only the signed-in branch loads the stored
		// picture into it.
		if (isSignedOut) {
			profile_image.setVisibility(View.VISIBLE);
			profile_image_default.setVisibility(View.GONE);
		} else {
			profile_image.setVisibility(View.VISIBLE);
			profile_image_default.setVisibility(View.GONE);
			String profilePic = sharedPref.getString(AppPreferences.userProfilePic);
			if (!TextUtils.isEmpty(profilePic)) {
				ImageLoader imgLoader = ImageLoaderHolder.getImageLoader(SplashActivity.this);
				imgLoader.displayImage(profilePic, profile_image);

			}
		}
		getAllSystemApps();

		try {
			// From Android P, WebView cannot share one data directory across several processes. A
			// secondary process therefore gets its own suffix, and this must happen before that
			// process creates any WebView.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				String processName = FrechargeApplication.getCurrentProcessName(this);
				if (!getPackageName().equals(processName)) {
					WebView.setDataDirectorySuffix(processName);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	private void getAllSystemApps() {

		// The scan runs once per install. Any stored system_apps value skips it.
		String apps = sharedPref.getString("system_apps");
		if (!AppUtils.isNullOrNullString(apps)) {
			return;
		}

		try {
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						String apps = "";

						List<android.content.pm.ApplicationInfo> packages = SplashActivity.this.getPackageManager()
								.getInstalledApplications(0);
						// The saved string starts with a comma: two system packages a and b give
						// ",a,b".
						for (android.content.pm.ApplicationInfo packageInfo : packages) {

							// system apps, including updated system apps
							if ((packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
								Log.i("All", "All::: System Apps:" + packageInfo.packageName);
								apps = apps + "," + packageInfo.packageName;
							} else {
								Log.i("All", "All::: Installed By User:" + packageInfo.packageName);
							}
						}
						// If getInstalledApplications throws, nothing is saved and the next
						// onCreate scans again.
						sharedPref.saveString("system_apps", apps);
					} catch (Exception e) {

					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs one install event for each of three social app groups. The first group checks
	 * PKG_FB_APP before com.facebook.lite, so the full app is reported when both are installed.
	 */
	private void checkSocialAppInstallation(Context context) {

		try {
			if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_FB_APP, context)) {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Facebook");
			} else if (AppUtils.isPackageInstalled("com.facebook.lite", context)) {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Facebook Lite");
			} else {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Facebook Not");
			}
			if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_TWITTER_APP, context)) {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Twitter");
			} else {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Twitter Not");
			}
			if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_INSTAGRAM_APP, context)) {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Instagram");
			} else {
				EventManager.logEventWithValue(EventManager.socialInstalled, EventManager.socialAppInstall, EventManager.valueInstalled,
						"Instagram Not");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	private void setUpRoundImages() {
		// Both top images are hidden on every launch.
		final ImageView roundImage1 = (ImageView) findViewById(R.id.viewTopRound1);
		final ImageView roundImage2 = (ImageView) findViewById(R.id.viewTopRound2);
		roundImage1.setVisibility(View.GONE);
		roundImage2.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		isStopCall = true;
		Logger.logMessage("SplashActivity", "SplashActivity Method onStop()");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Logger.logMessage("SplashActivity", "SplashActivity Method onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// A destroy after a stop, while no user id exists, is counted as leaving the app without
		// registering.
		if (isStopCall) {

			if (AppUtils.isNullOrNullString(userId)) {
				isUserBackWithoutRegistration = true;
				EventManager.logEvent(EventManager.splashScreen, EventManager.splashScreenEvent, EventManager.killAppWithoutReg);
				Logger.logMessage("SplashActivity", "SplashActivity Method onDestroy WithoutRegistration");
			}
		}

		Logger.logMessage("SplashActivity", "SplashActivity Method onDestroy()");

		// Removes a pending double-press timer so it cannot run after the activity is gone.
		handle.removeCallbacks(runBackPress);

		super.onDestroy();
	}

	/**
	 * Switches to the signed-in layout and goes through the gender and age prompts to
	 * registration. It passes false, so run is posted at once, without the 2 s wait used on a
	 * first launch.
	 */
	public void onGooglePlusSuccess() {

		showHideGplusBtn(false);

		profile_image.setVisibility(View.VISIBLE);
		profile_image_default.setVisibility(View.GONE);

		if (profile_image.getVisibility() == View.VISIBLE) {
			String profilePic = sharedPref.getString(AppPreferences.userProfilePic);
			if (!TextUtils.isEmpty(profilePic)) {
				ImageLoader imgLoader = ImageLoaderHolder.getImageLoader(SplashActivity.this);
				imgLoader.displayImage(profilePic, profile_image);

			}
		}

		setUpGender(false);
	}

	private void setUpGender(boolean needToShowDelay) {
		// Gender is asked only once: a stored value goes straight to the age prompt.
		// needToShowDelay is passed through unchanged to goAhead.
		String genderValue = sharedPref.getString(AppPreferences.genderKey);

		if (!AppUtils.isNullOrNullString(genderValue)) {
			showAgeDialog(needToShowDelay);
		} else {

			// The Hindi check is computed once and cached as "true" or "false". Later launches
			// parse the stored text.
			String hindiSupport = sharedPref.getString(AppPreferences.isHindiSupported);
			if (AppUtils.isNullOrNullString(hindiSupport)) {
				isHindiSupported = AppUtils.hasHindiLocale();
				sharedPref.saveString(AppPreferences.isHindiSupported, "" + isHindiSupported);
			} else {
				isHindiSupported = Boolean.parseBoolean(hindiSupport);
			}

			final String[] gender;
			final String[] gname;

			gname = new String[] { "Male", "Female", "Other" };
			gender = new String[] { "M", "F", "O" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Gender");
			// Passing -1 preselects nothing. Because the dialog is not cancelable, the user must
			// choose an item to continue.
			builder.setSingleChoiceItems(gname, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventManager.logEventWithValue(EventManager.profilePage, EventManager.gender, EventManager.valueGender, gname[which]);

					// "Other" is stored as male
					if (gender[which].equals("O")) {
						sharedPref.saveString(AppPreferences.genderKey, "M");
					} else {
						sharedPref.saveString(AppPreferences.genderKey, gender[which]);
					}
					dialog.dismiss();
					showAgeDialog(needToShowDelay);
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}

	private void showAgeDialog(boolean needToShowDelay) {
		// A stored age skips the prompt and goes straight to goAhead.
		String ageValue = sharedPref.getString(AppPreferences.ageKey);

		if (!AppUtils.isNullOrNullString(ageValue)) {
			goAhead(needToShowDelay);
		} else {

			final String[] ageValues;
			List<String> ageList = new ArrayList<String>();
			ageList.add("Less than 15 Years");
			// The list has 17 entries: "Less than 15 Years", then 15 to 29 Years, then "More than
			// 30 Years". Index 0 saves "less", index 8 is "22 Years" and saves "22", and index 16
			// saves "more".
			for (int i = 0; i < 15; i++) {
				ageList.add((15 + i) + " Years");
			}
			ageList.add("More than 30 Years");

			ageValues = ageList.toArray(new String[ageList.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setTitle("Select Age");
			builder.setSingleChoiceItems(ageValues, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String age = ageValues[which];
					if (age.toLowerCase().contains("less")) {
						age = "less";
					} else if (age.toLowerCase().contains("more")) {
						age = "more";
					} else if (age.contains("Years")) {
						age = age.replaceAll("Years", "");
						age = age.trim();
					}

					sharedPref.saveString(AppPreferences.ageKey, age);
					EventManager.logEventWithValue(EventManager.profilePage, EventManager.age, EventManager.valuePlaceholder, age);
					// The dialog is dismissed 200 ms later, while goAhead runs immediately.
					handle.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 200);
					goAhead(needToShowDelay);
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}

	/**
	 * isSignedOut true: privacy text and sign-in shown, title hidden, back
	 * enabled.
	 */
	private void showHideGplusBtn(boolean isSignedOut) {

		if (isSignedOut) {
			findViewById(R.id.llPrivacyPolicy).setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			sign_in_button.setVisibility(View.VISIBLE);
			needToEnableBackPress = true;
		} else {
			findViewById(R.id.llPrivacyPolicy).setVisibility(View.GONE);
			needToEnableBackPress = false;
			titleView.setVisibility(View.VISIBLE);
			sign_in_button.setVisibility(View.GONE);
		}
	}

	private void goAhead(boolean needToShowDelay) {

		// Registration proceeds only when the installer name is com.android.vending and a network
		// is available. A missing or different installer shows the reinstall prompt, and no
		// network shows the connection dialog.
		if ((installerPckName == null || installerPckName.equals(""))) {
			String msg = "You have not install app from Play store. Please uninstall app and reinstall from Google Play store.";
			AppUtils.showInputDialog(msg, this, null, false);
		} else {
			if (installerPckName.equals("com.android.vending")) {

				if (AppUtils.isNetworkAvailable(this)) {

					// A first launch with no user id waits 2000 ms before run starts. A stored
					// user id, or a call from onGooglePlusSuccess, posts run at once.
					if (needToShowDelay) {
						if (TextUtils.isEmpty(userId)) {
							handle.postDelayed(run, 2000);
						} else {
							handle.post(run);
						}

					} else {
						handle.post(run);
					}

				} else {
					String msg = "No connection found. Please connect & try again.";
					AppUtils.showDialog(msg, this, true);
				}
			} else {
				String msg = "You have not install app from Play store. Please uninstall app and reinstall from Google Play store.";
				AppUtils.showInputDialog(msg, this, null, false);
			}
		}

	}

	public void onGooglePlusFail() {
		// A failed sign-in shows a toast and closes the splash.
		AppUtils.showToast(this, "Error in Google Plus Login. Please try again later.");
		finish();
	}

	public void checkNavigationBarVisibility(Context mContext) {
		// Only a device with a soft navigation bar has the height difference measured. Otherwise
		// HasNavigationbar is stored false and NavigationbarHeight is left as it was.
		boolean haveSoftNavigationbar = AppUtils.hasSoftNavigationBar(mContext);
		boolean hasNavigationbar = false;
		if (haveSoftNavigationbar) {
			int realHeight = getRealScreenHeight(mContext);
			int screenH = getScreenH(mContext);
			// Example: a real height of 2400 and a usable height of 2280 give 120, so the bar is
			// marked present and 120 is saved. A difference of 15 marks the bar present but saves
			// 0. A difference of 10 or less marks it absent.
			int diff = realHeight - screenH;
			if (diff > 10) {
				hasNavigationbar = true;
			} else {
				hasNavigationbar = false;
			}
			if (diff > 20) {
				sharedPref.saveInt("NavigationbarHeight", diff);
			} else {
				sharedPref.saveInt("NavigationbarHeight", 0);
			}
		}
		sharedPref.saveBoolean("HasNavigationbar", hasNavigationbar);
	}

	/**
	 * Reads the full display height through getRealMetrics called by reflection. The first
	 * heightPixels value is discarded, so a failed call returns 0, which makes the difference
	 * negative in checkNavigationBarVisibility.
	 */
	public static int getRealScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		int realHeight = 0;
		try {
			Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, displayMetrics);
			realHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		height = realHeight;
		return height;

	}

	public static int getScreenH(Context context) {
		// The new DisplayMetrics is replaced at once by the resources' metrics, whose heightPixels
		// is the height the app can use.
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	private void redirectToPlayScreen() {
		String isAccepted = sharedPref.getString(AppPreferences.isAcceptedKey);

		// putExtras copies every launch extra, so when type is present camp_details is already
		// carried along. After copying, both values in this activity's own intent are overwritten
		// with "-1".
		Bundle bundle = getIntent().getExtras();

		Intent intent = new Intent(this, ScreenOffer.class);
		if (bundle != null && bundle.containsKey("type")) {
			intent.putExtra("type", bundle.getString("type"));
			intent.putExtras(bundle);
			getIntent().putExtra("type", "-1");
		}

		if (bundle != null && bundle.containsKey("camp_details")) {
			intent.putExtra("camp_details", bundle.getString("camp_details"));
			getIntent().putExtra("camp_details", "-1");
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back in ScreenOffer does
		// not return here.
		finish();
	}

	/**
	 * Set only by run and read by the referrer callback.
	 */
	private boolean isProcessingStarted = false;

	public void getReferrerClient() {
		try {

			// Runs once per install. isReferrerEventSend is set only after the referrer event is
			// logged, so a non-OK response, a decode failure or an exception leaves it false and
			// the next onCreate tries again.
			boolean isEventSend = sharedPref.getBoolean(AppPreferences.isReferrerEventSend);
			if (isEventSend) {
				return;
			}

			referrerClient = InstallReferrerClient.newBuilder(this).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					// Connected to the referrer service
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						try {

							String referrer = referrerClient.getInstallReferrer().getInstallReferrer();

							try {
								// A decode failure returns before anything is logged or the flag
								// is set.
								referrer = URLDecoder.decode(referrer, "UTF-8");
							} catch (Exception e) {
								return;
							}
							String eventValue = "Other";
							try {
								if (referrer != null && !referrer.equals("")) {

									String referrerTest = sharedPref.getString(AppPreferences.referralIdKey);
									// The referrer is stored only before registration starts and
									// only if none is stored yet; an FMR referrer is also kept
									// under orgReferralIdKey.
									if (!isProcessingStarted) {

										if (AppUtils.isNullOrNullString(referrerTest)) {
											sharedPref.saveString(AppPreferences.referralIdKey, referrer);
											if (referrer.contains("FMR_")) {
												sharedPref.saveString(AppPreferences.orgReferralIdKey, referrer);
												EventManager.logEvent(EventManager.referrerDetailsAlt, EventManager.referrerReceive,
														EventManager.referrerReceiveAlt);

											}
										}

									}
									if (referrer.contains("FMR_")) {
										eventValue = "FMR Referrer";
									} else if (referrer.contains("organic")) {
										eventValue = "Organic";
									} else if (referrer.contains("not set")) {
										eventValue = "Not Set";
									} else if (referrer.contains("adsplayload")) {
										eventValue = "Ads playload";
									} else {
										// An unrecognised referrer longer than 22 characters is
										// logged as its first 21 characters. One of 22 characters
										// or fewer stays "Other". For example, a 30-character
										// referrer logs characters 0 to 20.
										if (referrer.length() > 22) {
											eventValue = referrer.substring(0, 21);
										}
									}

								}
								// Also reached for an empty referrer, which logs "Other".
								EventManager.logEvent(EventManager.referrerDetailsAlt, EventManager.referrerDetails, eventValue);
								sharedPref.saveBoolean(AppPreferences.isReferrerEventSend, true);
								referrerClient.endConnection();

							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
				}
			});
		} catch (Exception e) {
			Logger.logException(e);

		}

	}

	CustomAdapter customAdapter;

	public void loadProfeData() {
		// Called only on the signed-out path. The horizontal list is padded by the navigation bar
		// height, and the recent list is fetched on a new thread. Each array element becomes a
		// RecentRecharge before displayData updates the UI.
		recycler_view = (RecyclerView) findViewById(R.id.profeList);

		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recycler_view.setLayoutManager(llm);

		LinearLayout llListLayout = (LinearLayout) findViewById(R.id.llRecentRecharge);
		int height = AppUtils.getNavigationBarHeight(this);
		if (height > 0) {
			llListLayout.setPadding(0, 0, 0, height);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				String deviceInfo = AppUtils.getDeviceInfo();
				params.add(new BasicNameValuePair("device_info", deviceInfo));
				String response = AppUtils.postForm("get_recent_redeem_list.php", params, SplashActivity.this);
				// A null or empty reply never calls displayData, so no adapter is set and the list
				// stays empty.
				if (!TextUtils.isEmpty(response)) {

					try {
						JSONArray jsonArray = new JSONArray(response);

						for (int i = 0; i < jsonArray.length(); i++) {
							RecentRecharge recentRecharge = new RecentRecharge();

							JSONObject rechargeJson = jsonArray.getJSONObject(i);

							// optString gives "" for a missing key, so a partial element still
							// produces a row.
							recentRecharge.title = rechargeJson.optString("title");
							recentRecharge.subTitle = rechargeJson.optString("sub_title");
							recentRecharge.amount = rechargeJson.optString("amount");
							recentRecharge.imageUrl = rechargeJson.optString("img_url");

							String recharge_request_date = rechargeJson.optString("recharge_request_date");
							String circle = rechargeJson.optString("circle");
							String operator_name = rechargeJson.optString("operator_name");

							recentRechargeList.add(recentRecharge);

						}

						displayData();
						if (recentRechargeList != null) {
							int size = recentRechargeList.size();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}).start();

	}

	private ArrayList<RecentRecharge> recentRechargeList = new ArrayList<RecentRecharge>();

	private RecyclerView recycler_view;

	private void displayData() {
		// The first call creates the adapter and sets the label from the current list size: 5
		// items give "Top 5 Earners", and 0 items hide the label. Later calls only notify the
		// adapter and leave the label unchanged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				TextView tvTopEarningLable = (TextView) findViewById(R.id.tvTopEarningLable);
				if (customAdapter == null) {

					customAdapter = new CustomAdapter();

					recycler_view.setAdapter(customAdapter);

					tvTopEarningLable.setText("Top " + recentRechargeList.size() + " Earners");
					if (recentRechargeList.size() > 0) {
						tvTopEarningLable.setVisibility(View.VISIBLE);

					} else {
						tvTopEarningLable.setVisibility(View.GONE);
					}
				} else {
					customAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public static void loadData(final Context context) {

		// Posts with no parameters on a new thread. The whole reply is cached under appData only
		// when it contains operatorList. A null or non-JSON reply throws inside the thread and is
		// only printed.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						String response = AppUtils.postForm("https://backend.example/api/get_data.php", params, context);

						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("operatorList")) {
							AppPreferences pfer = new AppPreferences(context);
							pfer.saveString(AppPreferences.appData, response);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds recentRechargeList to item_profe_list rows. Every row has the same view type, and
	 * images load through the activity's imgLoader.
	 */
	public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		int TYPE_ITEM_TRACK = 2;
		private DisplayImageOptions options;

		public CustomAdapter() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			// Images are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel
			// instead of 4 for ARGB_8888.
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder.build();

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			RecyclerView.ViewHolder vh = null;
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profe_list, parent, false);
			vh = new MyViewHolder(view);

			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			if (holder instanceof MyViewHolder) {
				final MyViewHolder myViewHolder = (MyViewHolder) holder;
				// An empty list leaves the row unbound.
				if (recentRechargeList.size() == 0)
					return;

				RecentRecharge recentRecharge = recentRechargeList.get(position);

				myViewHolder.tvAmount.setText(recentRecharge.amount);
				myViewHolder.tvTitle.setText(recentRecharge.title);
				myViewHolder.tvSubText.setText(recentRecharge.subTitle);
				// A missing URL shows the placeholder. The placeholder is also shown when loading
				// starts, is cancelled or fails, and only a completed load replaces it with the
				// bitmap.
				if (AppUtils.isNullOrNullString(recentRecharge.imageUrl)) {
					myViewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
				} else {
					imgLoader.displayImage(recentRecharge.imageUrl, myViewHolder.profile_image, options, new ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							myViewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							myViewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							myViewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							myViewHolder.profile_image.setImageBitmap(loadedImage);

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
						}
					});
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Every position returns the same constant 2, so all rows share one layout.
			return TYPE_ITEM_TRACK;
		}

		@Override
		public int getItemCount() {
			return recentRechargeList.size();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {

			public CircleImageView profile_image;
			public TextView tvTitle, tvAmount, tvSubText;
			LinearLayout llCampItem;

			public MyViewHolder(View itemView) {
				super(itemView);

				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

				tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);

				tvSubText = (TextView) itemView.findViewById(R.id.tvSubText);

				profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);

				llCampItem = (LinearLayout) itemView.findViewById(R.id.llCampItem);

			}
		}
	}

	/**
	 * Holds one row of the recent list as text copied from the reply.
	 */
	public class RecentRecharge {

		public String imageUrl;
		public String title;
		public String subTitle;
		public String amount;
	}

	/**
	 * Logs "1" or "0" from isRooted(). Errors are caught as well as exceptions, so a failed check never
	 * stops the splash.
	 */
	public void checkRootDevice() {
		try {
			RootBeer rootBeer = new RootBeer(this);
			boolean isDeviceRoot = rootBeer.isRooted();

			if (isDeviceRoot) {
				EventManager.logEvent("Root Device", "Is Root", "1");
			} else {
				EventManager.logEvent("Root Device", "Is Root", "0");
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
			Logger.logError(e);
		}

	}

	public void getGoogleAdvertId(final Context context) {
		// The id is fetched only once: a stored value skips the request. getAdvertisingIdInfo
		// blocks and must not run on the main thread, so it runs on a new thread. A failure saves
		// nothing, and the next launch tries again.
		String advertId = sharedPref.getString(AppPreferences.googleAdvertId);
		if (!TextUtils.isEmpty(advertId)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this);
					String advertId = adInfo.getId();
					sharedPref.saveString(AppPreferences.googleAdvertId, advertId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
