/*
 * Screen that lists ways to earn: a rate-us entry, up to three rewarded-video entries and social
 * follow links, each shown or hidden from values held in AppPreferences. Rewarded ads report back
 * through the RewardCallback methods, which drive the progress dialog and the confirmation
 * messages. Tapping a social or review entry records its type in clickType. When the fragment next
 * resumes, submitSocial waits one second, and then SocialFollowSubmitTask posts that type to the
 * server, stores any returned balances and shows the amount earned through displayDialog.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.MessageDialog;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.ads.RewardedAds;

public class FragmentMoreOfferList extends BaseFragment implements RewardedAds.RewardCallback {

	private View rootView;


	/**
	 * Bound to the looper of the thread that constructs the fragment; both the delayed reward
	 * message and the social submit job are posted through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Pending submit job, kept so that onPause and a later submitSocial can remove it before it
	 * runs.
	 */
	private Runnable runnable;

	/**
	 * Last submit task started; it is cancelled before a new one starts.
	 */
	private SocialFollowSubmitTask socialFollowSubmit;
	/**
	 * Type of the last tapped entry still waiting to be reported; null or empty means there is
	 * nothing to submit.
	 */
	private String clickType = "";


	private RewardedAds rewardedAdsManager;

	/**
	 * Codes sent to the server as social_type; TYPE_REVIEW is also compared in onPostExecute to
	 * mark the review as paid.
	 */
	private String TYPE_FB = "FB";
	private String TYPE_REVIEW = "REVIEW";
	private String TYPE_TWITTER = "TWT";
	private String TYPE_TELEGRAM = "TELE";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more_offer_list, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeComponents();
	}

	/**
	 * Runs from onViewCreated after BaseFragment has filled activity, so the preferences and the
	 * ad manager are built against the host; setUpSocialPage needs rootView, which onCreateView
	 * has already set.
	 */
	private void initializeComponents() {
		sharedPref = new AppPreferences(activity);

		// Create Instance of Rewarded Ads.
		rewardedAdsManager = new RewardedAds(activity);
		setUpSocialPage();


		String reviewAmount = sharedPref.getString(AppPreferences.reviewAmount);
		String isReviewPaid = sharedPref.getString("is_review_paid");

		// The rate-us entry is hidden when no amount is set, when the amount is the string "0", or
		// when the review is already paid; for example, reviewAmount "5" with is_review_paid unset
		// shows the entry and its converted amount.
		if (AppUtils.isNullOrNullString(reviewAmount) || reviewAmount.equals("0")
				|| (!AppUtils.isNullOrNullString(isReviewPaid) && isReviewPaid.equals("1"))) {
			rootView.findViewById(R.id.llRateUs).setVisibility(View.GONE);
		} else {

			rootView.findViewById(R.id.llRateUs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set on tap, so that the next onResume reports a review.
					clickType = TYPE_REVIEW;
					BaseActivity.onRateUsCall(activity);
				}
			});
			((TextView) rootView.findViewById(R.id.tvAmountReview)).setText(BaseActivity.getLABLE_AMOUNT(activity)
					+ BaseActivity.getConvertedAmount(activity, reviewAmount));
			rootView.findViewById(R.id.llRateUs).setVisibility(View.VISIBLE);
		}

		rootView.findViewById(R.id.llWatchVid1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardedAdsManager.showUnityAd(FragmentMoreOfferList.this);
			}
		});


		rootView.findViewById(R.id.llWatchVid2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardedAdsManager.loadMintegral(FragmentMoreOfferList.this);
			}
		});


		rootView.findViewById(R.id.llWatchVid3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardedAdsManager.showAppLovinAd(FragmentMoreOfferList.this);
			}
		});
		View cardViewMainMoreOffers = rootView.findViewById(R.id.cardViewMainMoreOffers);
		// Counts the video entries that are enabled, so that the whole card can be hidden when
		// none is.
		int adCount = 0;
		// Each flag must parse to exactly 1 to show its entry; a missing or non-numeric value
		// makes parseInt throw, and the catch hides the entry instead.
		try {
			int isUnityAds = Integer.parseInt(sharedPref.getString(AppPreferences.rewardedUnityAds));
			if (isUnityAds == 1) {
				rootView.findViewById(R.id.llWatchVid1).setVisibility(View.VISIBLE);
				adCount++;
			} else {
				rootView.findViewById(R.id.llWatchVid1).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView.findViewById(R.id.llWatchVid1).setVisibility(View.GONE);
		}

		try {
			int isMobvistaAds = Integer.parseInt(sharedPref.getString(AppPreferences.rewardedMobvistaAds));
			if (isMobvistaAds == 1) {
				rootView.findViewById(R.id.llWatchVid2).setVisibility(View.VISIBLE);
				adCount++;
			} else {
				rootView.findViewById(R.id.llWatchVid2).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView.findViewById(R.id.llWatchVid2).setVisibility(View.GONE);
		}

		try {
			int isAppLovinAds = Integer.parseInt(sharedPref.getString(AppPreferences.rewardedApplovinAds));
			if (isAppLovinAds == 1) {
				rootView.findViewById(R.id.llWatchVid3).setVisibility(View.VISIBLE);
				adCount++;
			} else {
				rootView.findViewById(R.id.llWatchVid3).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView.findViewById(R.id.llWatchVid3).setVisibility(View.GONE);
		}

		if (adCount == 0) {
			cardViewMainMoreOffers.setVisibility(View.GONE);
		}


	}

	// Rewarded AD Call Backs
	@Override
	public void onAdLoaded(int adType) {
		// Closes the dialog opened by onAdStartLoading.
		hideProgressDialog();
		AppUtils.showToastDuration(activity, "If you like video of Game/App, You can install it.", false);
	}

	@Override
	public void onAdStartLoading(int adType) {
		showProgressDialog();
	}

	@Override
	public void onError(String error, int adType) {
		hideProgressDialog();
		AppUtils.showToastDuration(activity, "Error in loading Video. Please try again", true);
	}

	@Override
	public void onAdComplete(boolean isAdSuccess, int adType) {
		// The view is counted for this ad type before the finishing check, so it is recorded even
		// when the screen is closing.
		if (isAdSuccess) {
			sharedPref.incrementRewardedVidCount(adType);
			if (activity == null || activity.isFinishing())
				return;


			// The message appears one second later, and activity is checked again inside because
			// onDestroy may clear it in the meantime.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null)
						if (!activity.isFinishing()) {

							Dialog dialog = new MessageDialog(activity, "You will get rewards in 5-10 minutes.", false);
							dialog.setCancelable(true);
							dialog.show();
						}

				}
			}, 1000);
		} else {
			AppUtils.showToastDuration(activity, "Please watch full ads to get rewards", true);
		}
	}

	@Override
	public void onAdShown(int adType) {
	}

	@Override
	public void onAdClicked(int adType) {
	}

	// Rewarded AD Call Backs Ends


	private boolean isActivityFinish() {

		// True when no host is held or the host is finishing; the delayed submit job checks it so
		// that the task does not start for a closing screen.
		if (activity == null)
			return true;

		if (activity.isFinishing())
			return true;
		return false;
	}

	private void openFbPage(String fbUrl) {
		if (AppUtils.isPackageInstalled("com.facebook.katana", activity)) {
			try {
				int lastIndex = fbUrl.lastIndexOf('/');
				String actualFbUrl = fbUrl.substring(lastIndex + 1);

				Intent intent = null;
				try {
					activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + actualFbUrl));
				} catch (Exception ignored) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + actualFbUrl));
				}

				startActivityForResult(intent, 122);

				// Reached only when starting the Intent did not throw, so a failed launch leaves
				// nothing to report.
				clickType = TYPE_FB;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			AppUtils.showToast(activity, "Please install Facebook");


	}

	/**
	 * Passes the whole link with the Intent restricted to the Telegram package; clickType is set
	 * only when the start call returns normally.
	 */
	private void openTelegramPage(String telegramLink) {
		if (AppUtils.isPackageInstalled("org.telegram.messenger", activity)) {
			Uri uri = Uri.parse(telegramLink);
			Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);
			telegramIntent.setPackage("org.telegram.messenger");
			try {
				startActivityForResult(telegramIntent, 121);
				clickType = TYPE_TELEGRAM;

			} catch (Exception e) {

			}

		} else
			AppUtils.showToast(activity, "Please install Telegram");
	}

	private void openTwitterPage(String twitterLink) {
		if (AppUtils.isPackageInstalled("com.twitter.android", activity)) {
			try {
				int lastIndex = twitterLink.lastIndexOf('/');
				String actualTwitterUrl = twitterLink.substring(lastIndex + 1);

				Intent intent = null;
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + actualTwitterUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception ignored) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + actualTwitterUrl));
				}

				startActivityForResult(intent, 123);

				clickType = TYPE_TWITTER;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			AppUtils.showToast(activity, "Please install Twitter");
	}

	/**
	 * Shows each social entry whose link is set and is not "0", labels it with the shared reward
	 * text, and hides the scrolling row when all three entries are hidden.
	 */
	private void setUpSocialPage() {
		String amount = sharedPref.getString(AppPreferences.amountForSocial);

		String convertedAmount;
		// Stays true only while every social entry is hidden.
		boolean isDisable = true;
		// An empty amount shows the word Bonus instead of a currency value.
		if (TextUtils.isEmpty(amount))
			convertedAmount = "Bonus";
		else
			convertedAmount = BaseActivity.getLABLE_AMOUNT(activity)
					+ BaseActivity.getConvertedAmount(activity, amount);

		String fbLink = sharedPref.getString(AppPreferences.fbLink);
		String twitterLink = sharedPref.getString(AppPreferences.twitterLink);
		String telegramLink = sharedPref.getString(AppPreferences.telegramLink);

		View llTelegram = rootView.findViewById(R.id.llTelegram);

		if (AppUtils.isNullOrNullString(telegramLink) || telegramLink.equals("0")) {
			llTelegram.setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.tvAmountTelegram)).setText(convertedAmount);
			llTelegram.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the link read when the page was set up, not a value read at tap time.
					openTelegramPage(telegramLink);
				}
			});

			isDisable = false;
		}

		View llFacebook = rootView.findViewById(R.id.llFacebook);
		if (AppUtils.isNullOrNullString(fbLink) || fbLink.equals("0")) {
			llFacebook.setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.tvAmountFb)).setText(convertedAmount);
			llFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFbPage(fbLink);
				}
			});

			isDisable = false;
		}

		View llTwitter = rootView.findViewById(R.id.llTwitter);

		if (AppUtils.isNullOrNullString(twitterLink) || twitterLink.equals("0")) {
			llTwitter.setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.tvAmountTwitter)).setText(convertedAmount);
			llTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTwitterPage(twitterLink);
				}
			});

			isDisable = false;
		}

		if (isDisable) {
			rootView.findViewById(R.id.llHorizontalScrollView).setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing unless an entry was tapped. Any job already pending is removed, so only one
	 * submit is queued, and the new job runs after one second if the host is still alive.
	 */
	private void submitSocial() {
		if (AppUtils.isNullOrNullString(clickType)) {
			return;
		}
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}

		runnable = new Runnable() {
			@Override
			public void run() {
				if (isActivityFinish())
					return;

				submitSocialType();
			}
		};

		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Cancels a task that is still running, then starts a new one.
	 */
	private void submitSocialType() {
		if (socialFollowSubmit != null && !socialFollowSubmit.isCancelled()) {
			socialFollowSubmit.cancel(true);
		}

		// The task copies clickType when it is built, so clearing the field below does not change
		// what this task sends.
		socialFollowSubmit = new SocialFollowSubmitTask(activity, clickType);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Runs on the thread pool instead of the default serial executor, so the task does not
			// wait behind other AsyncTasks.
			socialFollowSubmit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			socialFollowSubmit.execute();
		}
		// Cleared so that the same tap is not sent again on the next resume.
		clickType = null;

	}

	@Override
	public void onResume() {
		// Coming back from an opened page triggers the pending submit.
		submitSocial();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving within the one-second delay skips the submit, but clickType stays set, so the
		// next resume tries again.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Shows the amount earned as the current balance minus preAmount; for example, preAmount "10"
	 * and current "12.5" give 2.5, which the #.## format prints as "2.5". Nothing is shown when
	 * either value is missing or the difference is not positive, and parse failures are caught.
	 */
	public void displayDialog(String preAmount) {
		if (activity != null && activity.isFinishing())
			return;

		try {
			double amount = 0.0;
			String currentAmount = sharedPref.getCurrentBalance();
			if (!AppUtils.isNullOrNullString(preAmount)
					&& !AppUtils.isNullOrNullString(currentAmount)) {
				amount = Double.parseDouble(currentAmount)
						- Double.parseDouble(preAmount);

			}

			if (amount > 0.0) {
				DecimalFormat df = new DecimalFormat("#.##");
				String cash = df.format(amount);
				String msg = "Congrates, You have earn "
						+ BaseActivity.getLABLE_AMOUNT(activity)
						+ BaseActivity
						.getConvertedAmount(activity, cash)
						+ ". Your current wallet amount is "
						+ BaseActivity.getLABLE_AMOUNT(activity)
						+ BaseActivity.getConvertedAmount(
						activity, currentAmount) + ".";

				Dialog dialog = new MessageDialog(activity, msg, false);
				dialog.setCancelable(true);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends the user id, social type and device id as a form to social_follow_submit.php.
	 * doInBackground decides success from the raw text, and onPostExecute parses the JSON and
	 * updates state on the UI thread.
	 */
	private class SocialFollowSubmitTask extends AsyncTask<String, Void, Boolean> {

		String socialType;
		String responseBody;
		Context context;
		boolean success = false;

		public SocialFollowSubmitTask(Context context, String socialType) {
			this.context = context;
			this.socialType = socialType;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				String deviceId = AppUtils.getAndroidId(context);
				String userId = new AppPreferences(context).getString(AppPreferences.userIdKey);

				ArrayList nameValuePair = new ArrayList();
				nameValuePair.add(new BasicNameValuePair("user_id", userId));
				nameValuePair.add(new BasicNameValuePair("social_type", socialType));
				nameValuePair.add(new BasicNameValuePair("device_id", deviceId));

				responseBody = AppUtils.postForm("social_follow_submit.php", nameValuePair, context);

				Logger.logMessage("Response", "Response:::: " + responseBody);
			} catch (Error er) {
				er.printStackTrace();
			}

			// Success means a non-empty body that does not contain the invalid-user text from
			// resources; any other body, including null, gives false.
			if ((responseBody != null && !responseBody.equals("")
					&& !responseBody.contains(context.getResources().getString(R.string.txt_InvalidUser)))) {
				success = true;
			} else if (responseBody != null
					&& (responseBody.contains(context.getResources().getString(R.string.txt_InvalidUser)))) {
				String userValidMsg = context.getResources().getString(R.string.txt_InvalidUserMessage);
				success = false;
			} else {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result && !TextUtils.isEmpty(responseBody)) {
				try {
					JSONObject jmain = new JSONObject(responseBody);
					String checkResult = jmain.getString("result");
					String msg = jmain.optString("msg", "");

					// The result field is compared with "true" ignoring case; a body without
					// result makes getString throw, and the outer catch handles it.
					if (!TextUtils.isEmpty(checkResult) && (checkResult.toLowerCase().equals("true"))) {
						// The review is marked paid only once the server has credited it.
						if (TYPE_REVIEW.equals(socialType)) {
							// Hiding llRateUs here and saving the paid flag keeps the entry hidden
							// the next time initializeComponents runs.
							sharedPref.saveString("is_review_paid", "1");
							rootView.findViewById(R.id.llRateUs).setVisibility(View.GONE);
						}

						if (!AppUtils.isNullOrNullString(msg))
							AppUtils.showToast(activity, msg);

						JSONObject jUpdatedAmount = jmain.optJSONObject("updated_amount");
						if (jUpdatedAmount != null) {
							// Update the current as well as total amount.
							String tempCurrentAmount = jUpdatedAmount.optString("u_current_amount", "");
							// The old balance is read before the new one is stored, so that
							// displayDialog can show the difference.
							String preBalance = sharedPref.getCurrentBalance();
							if (!AppUtils.isNullOrNullString(tempCurrentAmount)) {
								sharedPref.setCurrentBalance(tempCurrentAmount);
							}

							tempCurrentAmount = jUpdatedAmount.optString("u_total_amount", "");
							if (!AppUtils.isNullOrNullString(tempCurrentAmount)) {
								sharedPref.setTotalBalance(tempCurrentAmount);
							}

							// Refreshes the balance display only when the host is a ScreenOffer.
							if (activity != null) {
								if (activity instanceof ScreenOffer) {
									((ScreenOffer) activity).updateAmountUI();
								}
							}

							displayDialog(preBalance);

						}
					} else {
						if (!AppUtils.isNullOrNullString(msg))
							AppUtils.showToast(activity, msg);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
