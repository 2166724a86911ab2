/*
 * Stores and reads app settings and user state as key-value pairs in the default
 * SharedPreferences. The public static strings are the key names, and other code passes them to
 * the generic saveX and getX methods. Typed getters and setters wrap particular keys with their
 * own fallback values. Writes go through commit, so they finish before the call returns. A JSON
 * document kept under appData can be queried by section with getJsonKeys and getJsonValue, and
 * rewarded-video counters use keys built from a type number.
 */
package free.mobile.vollet.com.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * These are key names, not values: each string is the SharedPreferences key under which a
     * setting is stored. Changing a string leaves data saved under the old name unreachable. The
     * fields are non-final, so any code can reassign them.
     */
    public static String instagramLink = "instagram_link";
    public static String genderKey = "gender";
    public static String twitterLink = "twitter_link";
    public static String ageKey = "age";
    public static String amountForSocial = "amount_for_social";
    public static String isReferrerEventSend = "IS_REFFERER_EVENT_SEND";
    public static String instantPaymentInterval = "instant_payment_interval";
    public static String lastNotifyDetailCampId = "LAST_NOTIFY_DETAIL_CAMP_ID";
    public static String providerPlanSiteList = "provider_plan_site_list";
    public static String rewardedVidDate = "rewarded_vid_date";
    public static String useOguryRewardedAds = "use_ogury_rewarded_ads";
    public static String rateAmount = "rate_amount";
    public static String msgRate = "msg_rate";
    public static String checkInFormat = "check_in_format";
    public static String checkInAmount = "check_in_amount";
    public static String ratingTxt = "rating_txt";
    public static String paytmAmountList = "paytm_amount_list";
    public static String isPaytmAvailable = "is_paytm_available";
    public static String paytmErrorMsg = "paytm_error_msg";
    public static String useCct = "use_cct";
    public static String adsClickCount = "ads_click_count";
    public static String adsClickDurationInMin = "ads_click_duration_in_min";
    public static String liveVersionCode = "live_version_code";
    public static String updateRedirectUrl = "update_redirect_url";
    public static String showGamezop = "show_gamezop";
    public static String gamezopUrl = "gamezop_url";
    public static String reviewAmount = "review_amount";
    public static String telegramLink = "telegram_link";
    public static String rewardedUnityAds = "rewarded_unity_ads";
    public static String rewardedMobvistaAds = "rewarded_mobvista_ads";
    public static String rewardedApplovinAds = "rewarded_applovin_ads";
    public static String totalDisplayVideoPerDay = "total_display_video_per_day";
    public static String needRandomLogic = "need_random_logic";

    public static String currentTime = "Current_Time";
    public static String needToShowFullAds = "need_to_show_full_ads";
    public static String userProfileUpdated = "user_profile_updated";
    public static String providerNameList = "provider_name_list";
    public static String userName = "user_name";
    public static String providerCodeList = "provider_code_list";
    public static String userProfilePic = "user_profile_pic";
    public static String paymentErrorMessage = "payment_error_message";
    public static String userGId = "user_g_id";
    public static String googleAdvertId = "google_advert_id";
    public static String userGEmailId = "user_g_email_id";
    public static String needToConvertAmount = "needToConvertAmount";
    public static String userIdKey = "userId";
    public static String paymentCurrency = "payment_currency";
    public static String sessionIdKey = "sessionId";
    public static String payoutRatio = "payout_ratio";
    public static String currentBalanceKey = "currentBalance";
    public static String campListResponse = "camp_list_reponse";
    public static String totalBalanceKey = "totalBalance";
    public static String isTokenSubmitted = "is_token_submitted";
    public static String referralIdKey = "refferalId";
    public static String isAyetOfferActive = "is_ayet_offer_active";
    public static String orgReferralIdKey = "org_refferalId";
    public static String isApplovinOfferActive = "is_applovin_offer_active";
    public static String referralLinkKey = "refferalLink";
    public static String isMobvistaOfferActive = "is_mobvista_offer_active";
    public static String shareTextWithLinkKey = "shareTextWithLink";
    public static String campDeactivateTimeInterval = "camp_deacticate_time_interval";
    public static String logicReferrerAmount = "logic_referrer_amount";
    public static String showPlans = "show_plans";
    public static String minBalanceToRechargeKey = "minBalanceToRecharge";
    public static String ayetOfferUrl = "ayet_offer_url";
    public static String isAcceptedKey = "isAccepted";
    public static String ayetOfferText = "ayet_offer_text";
    public static String isDisplayAdmobKey = "isDisplayAdmob";
    public static String ayetOfferText1 = "ayet_offer_text1";
    public static String appDetails = "app_details";
    public static String tpFeatureDialog = "tp_feature_dialog";
    public static String needDisplayPlayNow = "need_display_PlayNow";
    public static String isTokenRefresh = "is_token_refresh";
    public static String needToShowUcAds = "need_to_show_uc_ads";
    public static String needToShowOguryAds = "need_to_show_ogury_ads";
    public static String isDisplayAdmobAnyhow = "is_display_admob_anyhow";
    public static String needToShowRatingDialog = "need_to_show_rating_dialog";
    public static String isDisplayStartappAnyhow = "is_display_startapp_anyhow";
    public static String appData = "app_data";
    public static String fbLink = "fb_link";
    public static String isHindiSupported = "is_hindi_suppoted";
    public static String needForDisplayInAppKey = "need_for_display_in_app";
    public static String needToShowInAppInBrowserKey = "need_to_show_in_app_in_browser";
    public static String linkNeedToOpenKey = "link_need_to_open";
    public static String needToForceOpenReferrerKey = "need_to_force_open_referrer";
    public static String needOguryKey = "need_ogury";
    public static String needSupersonicKey = "need_supersonic";
    public static String countOnVideoBeakerKey = "count_on_video_beaker";
    public static String noOfClickBeakerKey = "no_of_click_beaker";
    public static String noOpeningBeakerKey = "no_opening_beaker";
    public static String loveBeakerKey = "love_beaker";
    public static String lostUserKey = "lost_user";
    public static String noOfSwipedKey = "no_of_swiped";
    public static String beakerPlacementUrlKey = "url_of_beaker_placement";
    public static String oguryBannerTitleKey = "ogury_banner_title";
    public static String adcolonyAppIdKey = "adcolony_app_id";
    public static String adcolonyBannerIdKey = "adcolony_banner_id";
    public static String adcolonyInterstitialIdKey = "adcolony_interstial_id";
    public static String slotWaitingTimeKey = "slot_waiting_time";
    public static String maxIncentKey = "max_incent";
    public static String openStartAppCountKey = "open_startapp_count";
    public static String openBeakerCountKey = "open_beaker_count";
    public static String doublePriceKey = "double_price";
    public static String nimbassNeedToShowKey = "nimbass_need_to_show";
    public static String nimbassNeedCountKey = "nimbass_need_count";
    public static String nimbassFillRateKey = "nimbass_fill_rate";
    public static String nimbassFillRateTimeIntervalKey = "nimbass_fill_rate_time_interval";
    public static String nimbassFillRateXKey = "nimbass_fill_rate_x";
    public static String videoTrackKey = "video_track";
    Context context;
    /**
     * Shared by every method. Most methods check it for null before use, but setAppDetails,
     * getAppDetails, the last-notify methods and the rewarded-video methods rely on the
     * constructor having set it.
     */
    SharedPreferences prefs;

    /**
     * Uses the application context, so every AppPreferences instance reads and writes the same
     * default preference file, whatever context it is built with.
     */
    public AppPreferences(Context context) {

        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Returns the raw JSON text under appData, or null when it was never saved. getJsonKeys and
     * getJsonValue parse this text again on every call.
     */
    private String getAppData() {
        return getString(appData);
    }

    /**
     * A null value is ignored rather than stored, so this method cannot clear a key and the
     * previous value stays. commit writes synchronously, and its boolean result is not checked.
     */
    public void saveString(String key, String value) {

        if (prefs != null && value != null) {
            Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns false for a missing key. A key stored with another type makes SharedPreferences
     * throw ClassCastException, which is not caught here.
     */
    public boolean getBoolean(String key) {
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    /**
     * Returns 0 for a missing key, so callers cannot tell an unset value from a saved zero.
     */
    public int getInt(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    public void setAppDetails(String appDetailsData) {
        prefs.edit().putString(AppPreferences.appDetails, appDetailsData).commit();
    }

    public void setCurrentBalance(String currentBalance) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(currentBalanceKey, currentBalance);
            editor.commit();
        }
    }

    /**
     * Returns a built-in comma-separated list of eight entries until setProviderNameList stores
     * another one. The fallback in getProviderCodeList also has eight entries.
     */
    public String getProviderNameList() {
        if (prefs != null) {
            return prefs.getString(providerNameList, "VODAFONE,AIRTEL,IDEA,MTNL MUMBAI,TATA DOCOMO,MTNL DELHI,BSNL,JIO");
        }
        return "VODAFONE,AIRTEL,IDEA,MTNL MUMBAI,TATA DOCOMO,MTNL DELHI,BSNL,JIO";
    }

    public void setProviderCodeList(String providerCodeList) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(AppPreferences.providerCodeList, providerCodeList);
            editor.commit();
        }
    }

    public boolean getNeedToConvertAmount() {
        if (prefs != null) {
            return prefs.getBoolean(needToConvertAmount, false);
        }
        return false;
    }

    public boolean getNeedToShowFullAds() {
        if (prefs != null) {
            return prefs.getBoolean(needToShowFullAds, false);
        }
        return false;
    }

    public void setTotalBalance(String totalBalance) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(totalBalanceKey, totalBalance);
            editor.commit();
        }
    }

    public boolean getNeedRandomLogic() {
        if (prefs != null) {
            return prefs.getBoolean(needRandomLogic, false);
        }
        return false;
    }

    /**
     * Returns an empty string when nothing has been set.
     */
    public String getLastNotifyDetailCampId() {
        return prefs.getString(lastNotifyDetailCampId, "");
    }

    public void setNeedToShowFullAds(Boolean needToShowFullAds) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(AppPreferences.needToShowFullAds, needToShowFullAds);
            editor.commit();
        }
    }

    /**
     * A missing key yields the text "0.10", but a null prefs yields null, so callers see either
     * case. The balance is kept as a string, not a number.
     */
    public String getCurrentBalance() {
        if (prefs != null) {
            return prefs.getString(currentBalanceKey, "0.10");
        }
        return null;
    }

    public void setLastNotifyDetailCampId(String lastNotifyDetailCampId) {
        prefs.edit().putString(AppPreferences.lastNotifyDetailCampId, lastNotifyDetailCampId).commit();
    }

    public void setProviderNameList(String providerNameList) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(AppPreferences.providerNameList, providerNameList);
            editor.commit();
        }
    }

    public void setPaymentErrorMessage(String paymentErrorMessage) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(AppPreferences.paymentErrorMessage, paymentErrorMessage);
            editor.commit();
        }
    }

    /**
     * Returns null both for a missing key and when prefs is null. getAppData and canUsePaytm build
     * on this.
     */
    public String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, null);
        }
        return null;
    }

    public void setNeedRandomLogic(Boolean needRandomLogic) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(AppPreferences.needRandomLogic, needRandomLogic);
            editor.commit();
        }
    }

    /**
     * Returns a fallback of eight comma-separated codes until setProviderCodeList stores a list.
     */
    public String getProviderCodeList() {
        if (prefs != null) {
            return prefs.getString(providerCodeList, "VF,AT,IDX,MTM,TD,MTD,BS,JO");
        }
        return "VF,AT,IDX,MTM,TD,MTD,BS,JO";
    }

    public String getPaymentErrorMessage() {
        if (prefs != null) {
            return prefs.getString(paymentErrorMessage, "");
        }
        return "";
    }

    /**
     * Returns true only when the stored isPaytmAvailable string is exactly "1" and the stored
     * paytmAmountList passes the isNullOrNullString check. For example, "1" with a saved list
     * gives true, while "true", "0" or a missing list gives false. Any exception is logged and
     * false is returned.
     */
    public boolean canUsePaytm() {
        boolean canUse = false;
        try {
            String available = getString(AppPreferences.isPaytmAvailable);
            String paytmAmountList = getString(AppPreferences.paytmAmountList);
            // The flag is checked first, so equals is never called on a null string.
            if (!(AppUtils.isNullOrNullString(available))) {
                if (available.equals("1")) {
                    if (!AppUtils
                            .isNullOrNullString(paytmAmountList)) {
                        canUse = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return canUse;
    }

    public void saveBoolean(String key, boolean value) {

        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns 100 when the key is unset or when prefs is null.
     */
    public int getPayoutRatio() {
        if (prefs != null) {
            return prefs.getInt(payoutRatio, 100);
        }
        return 100;
    }

    /**
     * Each type number gets its own key; for example, type 3 uses "Rewarded_Vid_Count_3". A stored
     * 4 becomes 5, and a missing key starts from 0, so the first call stores 1.
     */
    public void incrementRewardedVidCount(int rewardedVidType) {
        int rewardVidCount = prefs.getInt("Rewarded_Vid_Count_" + rewardedVidType, 0) + 1;
        prefs.edit().putInt("Rewarded_Vid_Count_" + rewardedVidType, rewardVidCount).commit();
    }

    public void setPayoutRatio(int payoutRatio) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt(AppPreferences.payoutRatio, payoutRatio);
            editor.commit();
        }
    }

    public void saveInt(String key, int value) {

        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void setNeedToConvertAmount(Boolean needToConvertAmount) {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(AppPreferences.needToConvertAmount, needToConvertAmount);
            editor.commit();
        }
    }

    /**
     * Returns null until setAppDetails has stored something. This value is kept apart from the
     * appData JSON.
     */
    public String getAppDetails() {
        return prefs.getString(appDetails, null);
    }

    /**
     * Parses the whole appData text, picks the nested object named key, and collects its member
     * names. For example, appData {"menu":{"a":"x","b":"y"}} with key "menu" gives [a, b]. A
     * missing or unparsable appData, or no object under key, is swallowed and yields an empty
     * list.
     */
    public ArrayList<String> getJsonKeys(Context ctx, String key) {
        ArrayList<String> json_keys = new ArrayList<String>();
        AppPreferences prefs = new AppPreferences(ctx);
        try {
            JSONObject jObj = new JSONObject(getAppData()).getJSONObject(key);
            Iterator<String> iter = jObj.keys();
            while (iter.hasNext()) {
                String user_key = iter.next();
                // A member whose value getString cannot read is skipped silently, so the list can
                // be shorter than the object.
                try {
                    String value = jObj.getString(user_key);
                    json_keys.add(user_key);
                } catch (JSONException e) {

                }
            }
        } catch (Exception ex) {
        }
        return json_keys;
    }

    /**
     * Parses the same way as getJsonKeys, then scans the section par_key for the member equal to
     * user_key and returns its value as a string. With {"menu":{"a":"x"}}, ("a","menu") gives "x"
     * and ("z","menu") gives "". Every failure also yields "", so an empty result does not tell a
     * missing key from a broken document.
     */
    public String getJsonValue(Context ctx, String user_key, String par_key) {
        String value = "";
        AppPreferences prefs = new AppPreferences(ctx);
        String app_dt = getAppData();
        try {
            JSONObject jObj = new JSONObject(app_dt).getJSONObject(par_key);

            Iterator<String> iter = jObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    if (key.equals(user_key)) {
                        value = jObj.getString(key);
                        // Stops at the first match; JSON member names are unique, so the scan ends
                        // at the first hit.
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Reads the same per-type key that incrementRewardedVidCount writes, and returns 0 until the
     * first increment for that type.
     */
    public int getRewardedVidCount(int rewardedVidType) {
        return prefs.getInt("Rewarded_Vid_Count_" + rewardedVidType, 0);
    }
}
