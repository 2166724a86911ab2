/*
 * Writes a log line and sends an analytics event to Crashlytics Answers and, when a key is given,
 * also to Firebase Analytics. The public strings are event labels passed in as the lable argument.
 * logEventWithValue first replaces the "VALUE" text inside the value string with a caller-supplied
 * value, then reports the same way as logEvent. Every reporting failure is caught and logged, so
 * analytics errors never reach the caller.
 */
package free.mobile.vollet.com.config;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.utils.Logger;

public class EventManager {

    /**
     * Each label is sent unchanged to Answers and, with spaces turned into underscores, as the
     * Firebase event name. Several fields hold identical text; for example, valueClick,
     * valueClickSecondary and valueClickTertiary are all "VALUE Click", so events logged under
     * them cannot be told apart.
     */
    public static String referrerUserInstall = "Referrer User Install";
    public static String gameZopClick = "GameZop Click";
    public static String referrerReceive = "Referrer Receive";
    public static String topTab = "Top";
    public static String referrerDetails = "Referrer Details";
    public static String listTab = "List";
    public static String gender = "Gender";
    public static String age = "Age";
    public static String checkInOguruy = "CheckIn Oguruy";
    public static String oguruy = "Oguruy";

    public static String oguruyCheckIn = "Oguruy CheckIn";
    public static String installApp = "Install App";
    public static String appLovinAds = "AppLovin Ads";
    public static String socialAppInstall = "Social App Install";
    public static String splashScreenEvent = "Splash Screen Event";
    public static String deviceLanguage = "Device Language";
    public static String normalUser = "Normal User";
    public static String valueClick = "VALUE Click";
    public static String rateUsValue = "Rate Us VALUE";
    public static String valueClickSecondary = "VALUE Click";
    public static String shareValueClick = "Share VALUE Click";
    public static String fbClick = "FB click";
    public static String ayatTopButtonClick = "Ayat Top Button Click";
    public static String ayatDrawerClick = "Ayat Drawer Click";
    public static String mobVistaListClick = "MobVista List Click";
    public static String mobVistaCheckInClick = "MobVista CheckIn Click";
    public static String mobVistaTopClick = "MobVista Top Click";
    public static String mobVistaDrawerClick = "MobVista Drawer Click";
    public static String valueClickTertiary = "VALUE Click";
    public static String gamePage = "Game Page";
    public static String referrerUserInstallAlt = "Referrer User Install";
    public static String offerPage = "Offer Page";
    public static String referrerReceiveAlt = "Referrer Receive";
    public static String offerDetailPage = "Offer Detail Page";
    public static String valueGender = "VALUE Gender";
    public static String pushNotification = "Push Notification";
    /**
     * The "VALUE" text inside these labels is not replaced by logEventWithValue, which substitutes
     * only in its value argument.
     */
    public static String valuePlaceholder = "VALUE";
    public static String localPush = "Local Push";
    public static String checkInAdClick = "CheckIn Ad Click";
    public static String invitePage = "Invite Page";
    public static String checkInAdFailValue = "CheckIn Ad Fail VALUE";
    public static String referrerDetailsAlt = "Referrer Details";
    public static String checkInAdLoad = "CheckIn Ad Load";
    public static String profilePage = "Profile Page";
    public static String checkInAdOpen = "CheckIn Ad Open";
    public static String oguruyAds = "Oguruy Ads";
    public static String adClick = "Ad Click";
    public static String mobVistaAds = "MobVista Ads";
    public static String adFailValue = "Ad Fail VALUE";
    public static String videoAds = "Video Ads";
    public static String adLoad = "Ad Load";
    public static String socialInstalled = "Social Installed";
    public static String adOpen = "Ad Open";
    public static String splashScreen = "Splash Screen";
    public static String installAppAlt = "Install App";
    public static String offerClick = "Offer Click";
    public static String valueVideoStart = "VALUE Video Start";
    public static String rateUs = "Rate Us";
    public static String valueVideoClick = "VALUE Video Click";
    public static String inviteClick = "Invite Click";
    public static String valueVideoComplete = "VALUE Video Complete";
    public static String shareOfferClick = "Share Offer Click";
    public static String valueVideoLoad = "VALUE Video Load";
    public static String fbClickAlt = "FB click";
    public static String valueInstall = "VALUE Install";
    public static String ayatClick = "Ayat Click";
    public static String valueVideoFail = "VALUE Video Fail";
    public static String ayatClickAlt = "Ayat Click";
    public static String valueInstalled = "VALUE Installed";
    public static String mobVistaClick = "MobVista Click";
    public static String backPress = "Back Press";
    public static String mobVistaClickAlt = "MobVista Click";
    public static String killAppWithoutReg = "KillApp WO Reg";
    public static String mobVistaClickB = "MobVista Click";
    public static String userEnter = "User Enter";
    public static String mobVistaClickC = "MobVista Click";
    public static String userRegistered = "User Registered";
    public static String continueClick = "Continue Click";
    public static String valueError = "VALUE Error";
    public static String featureOfferClick = "Feature Offer Click";
    public static String apiCallSuccess = "API call Success";

    /**
     * Takes one of two paths. With a null-like Key, only a bare Answers event named lable is sent.
     * Otherwise Firebase gets a one-parameter event and Answers gets the event with Key as a
     * custom attribute. For example, ("Offer Click", "Offer Id", "12") sends Firebase event
     * "Offer_Click" with Offer_Id="12" and Answers event "Offer Click" with attribute Offer
     * Id="12".
     */
    public static void logEvent(String lable, String Key, String value) {
        Logger.logMessage("EventManager", "Lable:" + lable + " :: Key:" + Key + " :: Value:" + value);
        try {
            if (AppUtils.isNullOrNullString(Key)) {
                Answers.getInstance().logCustom(new CustomEvent(lable));
            } else {
                // Firebase needs the application instance as its context. While that instance is
                // null, the Firebase part is skipped but Answers still receives the event.
                if (FrechargeApplication.getInstance() != null) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FrechargeApplication.getInstance());
                    Bundle params = new Bundle();
                    params.putString(toEventName(Key), value);
                    firebaseAnalytics.logEvent(toEventName(lable), params);
                }

                Answers.getInstance().logCustom(new CustomEvent(lable).putCustomAttribute(Key, value));
            }
        } catch (Exception e) {
            // Catches failures from either analytics library, including a null lable reaching
            // toEventName, so a caller's flow continues.
            Logger.logException(e);
        }
    }

    /**
     * Replaces only spaces, and every other character passes through unchanged. A null name throws
     * NullPointerException, which both logging methods catch because they call this inside their
     * try block.
     */
    public static String toEventName(String name) {
        return name.replace(" ", "_");
    }

    /**
     * Reports the same way as logEvent, but the substitution runs first, so the log line, Firebase
     * and Answers all receive the substituted value.
     */
    public static void logEventWithValue(String lable, String Key, String Value, String VALUE) {
        // Substitute the "VALUE" placeholder in the value text
        if (!AppUtils.isNullOrNullString(VALUE) && !AppUtils.isNullOrNullString(Value)) {
            // The substitution runs only when both strings pass the check, so otherwise Value is
            // logged as given. VALUE is inserted literally, $ and \ included. For example, Value
            // "Paid VALUE" with VALUE "20" logs "Paid 20".
            Value = Value.replace("VALUE", VALUE);
        }
        // Writes through android.util.Log at info level with the tag "EventManager", rather than
        // through Logger as logEvent does.
        Log.i("EventManager", "Lable:" + lable + " :: Key:" + Key + " :: Value:" + Value);
        try {
            // A null-like Key again sends only the bare Answers event, so the substituted value is
            // then not reported anywhere but the log line.
            if (AppUtils.isNullOrNullString(Key)) {
                Answers.getInstance().logCustom(new CustomEvent(lable));
            } else {
                if (FrechargeApplication.getInstance() != null) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FrechargeApplication.getInstance());
                    Bundle params = new Bundle();
                    params.putString(toEventName(Key), Value);
                    firebaseAnalytics.logEvent(toEventName(lable), params);
                }

                Answers.getInstance().logCustom(new CustomEvent(lable).putCustomAttribute(Key, Value));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
