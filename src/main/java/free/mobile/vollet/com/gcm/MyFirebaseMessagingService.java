/*
 * Turns Firebase Cloud Messaging data messages into status-bar notifications, and sends the
 * device's messaging token to the app's server. onMessageReceived reads type, admin flag, campaign
 * id, campaign details and message from the data map into instance fields. It picks a notification
 * id from the type, then hands off to one of three builders, or to OfferFetchTask, which posts to
 * the server off the main thread and builds the text from the reply. Reusing a notification id
 * replaces the earlier notification. onNewToken stores the new token and calls submitDeviceToken,
 * whose preference flags stop duplicate uploads.
 */
package free.mobile.vollet.com.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Small icon for all three builders; it is static so the static showFollowUpNotification can
     * read it.
     */
    public static int notificationIcon = R.drawable.ic_notification_rupees;
    public static boolean isProcessing;
    /**
     * Per-message state. campId and campDetails are reset for every data message, but campType is
     * only replaced when the map has a "type" key.
     */
    String campType = "", campId = "", campDetails = "";
    /**
     * Set only when the message carries "is_for_admin"; otherwise it keeps its last value.
     */
    boolean isForAdmin = false;
    /**
     * A Handler built without a looper binds to the thread that creates the service, which for
     * Android services is the main thread; it is used to start OfferFetchTask there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Filled from resources on each data message; the instance builders fall back to another
     * string resource when it is empty.
     */
    String appName = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyGcmListenerService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyGcmListenerService", "Message data payload: " + remoteMessage.getData());

            // The data payload; every routing decision below reads keys from this map.
            final Map<String, String> extras = remoteMessage.getData();
            appName = getApplicationContext().getResources().getString(R.string.app_name_display);

            if (extras != null && extras.containsKey("type")) {
                campType = extras.get("type");
            }

            String linkUrl = "";
            try {
                // Boolean.parseBoolean is true only for "true" in any case, so a value such as "1"
                // leaves isForAdmin false.
                if (extras != null && extras.containsKey("is_for_admin")) {
                    isForAdmin = Boolean.parseBoolean(extras.get("is_for_admin"));
                    // Rewriting the type to "13" here means the switch and the routing below treat
                    // the message as a link notification with its own id.
                    if (isForAdmin && campType.equals("1")) {
                        // Admin messages of type 1 are shown as link notifications
                        campType = "13";
                        if (extras.containsKey("url")) {
                            linkUrl = extras.get("url");
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure here is only logged; the message still goes on with whatever campType
                // holds.
                ex.printStackTrace();
            }

            // Each message carries its own offer, so nothing from an earlier message is kept.
            campId = "";
            campDetails = "";
            // Carried into the notification's intent so the opened screen can find the offer.
            if (extras != null && extras.containsKey("camp_id")) {
                campId = extras.get("camp_id");
                Log.i("MyGcmListenerService", "camp_id: " + campId);
            }

            if (extras != null && extras.containsKey("camp_details")) {
                campDetails = extras.get("camp_details");
                // Parsing only checks the JSON; campDetails keeps the raw string, which is
                // forwarded as is, and a parse failure is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(campDetails);
                    String offerText = jsonObject.getString("camp_pay_cost");
                    BaseActivity.getConvertedAmount(getApplicationContext(), "" + offerText);

                    jsonObject.getString("camp_img_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing "message" key gives null, and then no notification is shown at all.
            final String message = extras.get("message");
            final String notificationText = extras.get("message");
            // Notification id: the fixed ids let a newer message of the same type replace the
            // older one. Type 1 and any unknown type keep 1111, and types 11 and 12 share 1120.
            int notifCode = 1111;
            if (!TextUtils.isEmpty(campType)) {
                if (campType.equals("13")) {
                    // Seconds since the epoch, so each link notification gets its own id and stays
                    // visible; for example 5,000,123 ms gives id 5000. Two link messages in the
                    // same second still share an id.
                    notifCode = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                } else if (campType.equals("1")) {
                    // Only when the offer screen is alive does its amount get refreshed; otherwise
                    // nothing happens.
                    if (ScreenOffer.getInstance() != null) {
                        ScreenOffer.getInstance().updateAmountFromAPI();
                    }
                } else if (campType.equals("3")) {
                    notifCode = 1112;
                } else if (campType.equals("2")) {
                    notifCode = 1113;
                    if (ScreenOffer.getInstance() != null) {
                        ScreenOffer.getInstance().updateAmountFromAPI();

                    }
                } else if (campType.equals("4")) {
                    notifCode = 1114;
                } else if (campType.equals("5")) {
                    notifCode = 1115;
                } else if (campType.equals("6")) {
                    notifCode = 1116;
                } else if (campType.equals("12")) {
                    notifCode = 1120;
                } else if (campType.equals("7")) {
                    notifCode = 1117;
                } else if (campType.equals("9")) {
                    notifCode = 1118;
                    if (ScreenOffer.getInstance() != null) {
                        ScreenOffer.getInstance().updateAmountFromAPI();

                    }
                } else if (campType.equals("10")) {
                    if (ScreenOffer.getInstance() != null) {
                        ScreenOffer.getInstance().updateAmountFromAPI();

                    }
                    notifCode = 1119;
                } else if (campType.equals("11")) {
                    notifCode = 1120;
                }
            }

            Log.i("MyGcmListenerService", "Received message: " + message);

            if (message != null && !message.equals("")) {
                // Types 6 and 12 build their text from a server call, so their notification
                // appears only after OfferFetchTask finishes.
                if (campType.equals("6") || campType.equals("12")) {
                    // Copied into final locals because the Runnable runs later and the fields may
                    // change with the next message.
                    final int finalNotifCode = notifCode;
                    final String finalCampType = campType;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new OfferFetchTask(finalNotifCode, finalCampType).execute();
                        }
                    });

                } else {
                    // Types 9 and 10 build their text from the cached campaign list instead of the
                    // server.
                    if (campType.equals("9") || campType.equals("10")) {
                        showFollowUpNotification(getApplicationContext(), notificationText,
                                campType, notifCode);
                    } else if (campType.equals("13")) {
                        // linkUrl is empty unless the admin rewrite above found a "url" key.
                        showLinkNotification(getApplicationContext(), notificationText, campType, notifCode, linkUrl);
                    } else {
                        showCampaignNotification(getApplicationContext(), notificationText,
                                campType, notifCode, campId, campDetails);
                    }
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyGcmListenerService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyGcmListenerService", "Refreshed token FCM : " + token);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        appPreferences.saveBoolean(AppPreferences.isTokenSubmitted, false);

        sharedPreferences.edit().putString("Token", token).apply();

        String UserId = appPreferences.getString(AppPreferences.userIdKey);
        if (!TextUtils.isEmpty(UserId)) {
            appPreferences.saveBoolean(AppPreferences.isTokenSubmitted, false);
            submitDeviceToken(getApplicationContext());
        }
    }

    /**
     * Sends the stored token with the stored user id to update_device_token_new.php. It returns at
     * once when the submitted flag is set or when no token is available.
     */
    public static void submitDeviceToken(final Context context) {
        final AppPreferences prefs = new AppPreferences(context);
        if (prefs.getBoolean(AppPreferences.isTokenSubmitted)) {
            Logger.logMessage("Registration Intent Service", "submitDeviceToken::: Token Already Submitted");
            return;
        }

        final String token = AppUtils.getToken(context);
        if (TextUtils.isEmpty(token)) return;

        // The flag is set before the request is sent and is cleared again only when the post gets
        // no answer, so a later call sends the token then. A second call made meanwhile returns
        // early instead of posting twice.
        prefs.saveBoolean(AppPreferences.isTokenSubmitted, true);
        prefs.saveBoolean(AppPreferences.isTokenRefresh, true);

        // The post is a blocking network call, so it runs on its own thread and this method
        // returns before the reply arrives.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final String sUserId = prefs.getString(AppPreferences.userIdKey);
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("user_id", sUserId));
                postParameters.add(new BasicNameValuePair("u_device_token", token));

                final String response = AppUtils.postForm("update_device_token_new.php", postParameters, context);
                // Only a null reply counts as failure; any non-null reply, even an error text,
                // leaves the flag set so the token is not sent again.
                if (response == null) {
                    prefs.saveBoolean(AppPreferences.isTokenSubmitted, false);
                }

                prefs.saveBoolean(AppPreferences.isTokenRefresh, true);
                Logger.logMessage("Response", "Update Device Token Response: " + response);
            }
        };


        thread.start();
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void showCampaignNotification(Context context, String message, String campType, int notifCode, String campId, String campDetails) {
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("isFromNotification", true);
        if (!TextUtils.isEmpty(campType)) {
            notificationIntent.putExtra("type", campType);
        }
        if (!TextUtils.isEmpty(campId)) {
            notificationIntent.putExtra("camp_id", campId);
            // Sent both as the boolean "isFromNotification" and as the string
            // "is_from_notification", which is present only when there is a camp id.
            notificationIntent.putExtra("is_from_notification", "true");
        }
        if (!TextUtils.isEmpty(campDetails)) {
            notificationIntent.putExtra("camp_details", campDetails);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // A PendingIntent that matches an existing one by intent and request code is reused with
        // its old extras; a request code from the clock gives each notification its own extras
        // unless two are built in the same millisecond.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        if (AppUtils.isNullOrNullString(appName)) {
            appName = context.getResources().getString(io.presage.R.string.app_name);
        }

        NotificationCompat.Builder notificationBuilder = null;
        // From API 26 a notification must name a channel; FrechargeApplication.appName is the
        // channel id, so a channel with that id has to be registered for it to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = FrechargeApplication.appName;

            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // setWhen(0) stamps the notification with time zero rather than the arrival time.
        Notification notification = notificationBuilder.setSmallIcon(notificationIcon)
                .setTicker(appName).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)

                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(message)
                .build();

        // ORed in after build, so lights, vibration and sound are added on top of what the builder
        // set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        nm.notify(notifCode, notification);
        // Type 4 also sets a preference that asks the app to show its rating dialog.
        if (!TextUtils.isEmpty(campType) && campType.equals("4")) {
            AppPreferences appPreferences = new AppPreferences(context);
            appPreferences.saveBoolean(AppPreferences.needToShowRatingDialog,
                    true);
        }
    }

    /**
     * Create and show a follow-up notification for the first featured offer that is not installed yet.
     */
    public static void showFollowUpNotification(Context context, String message, String campType, int notifCode) {
        try {
            String msgDesc = "", offerId = "", offerName = "";
            AppPreferences appPreferences = new AppPreferences(context);
            String responseString = appPreferences.getString(AppPreferences.campListResponse);
            if (TextUtils.isEmpty(responseString)) return;

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray jsonArray = jsonObject.getJSONArray("camp_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String isFeatureString = object.optString("is_feature");
                    String types = object.optString("camp_type");
                    String campPkgName = object.optString("camp_pkg_name");
                    // Each test must pass; an offer with an empty package name or an empty type is
                    // skipped.
                    if (!TextUtils.isEmpty(isFeatureString) && isFeatureString.equals("1")
                            && !TextUtils.isEmpty(campPkgName)
                            && !AppUtils.isPackageInstalled(campPkgName, context)
                            && !AppUtils.isNullOrNullString(types)
                            && !types.equalsIgnoreCase(CampaignManager.typeShr)) {
                        offerId = object.optString("camp_id");
                        msgDesc = object.optString("camp_desc");
                        offerName = object.optString("camp_name");
                        String campaignOfferPayAmount = object.optString("camp_pay_cost");
                        break;
                    }
                }
            } catch (Exception e) {
                // A broken cached list is only logged; the notification is still shown with the
                // plain message and no camp id.
                e.printStackTrace();
            }

            // A local name is needed because the static method cannot reach the instance field of
            // the same name.
            String appName = context.getResources().getString(R.string.app_name_display);

            // For type 9, step two of the offer's description is appended. With description "1.
            // Install\r\n2. Open it Note: keep" the split gives ". Open it Note: keep", so the
            // text ends "1. Try 'X' & Get Reward" then "2. Open it", and the split on "Note:"
            // drops the rest.
            if (!campType.equals("10") && !TextUtils.isEmpty(msgDesc)) {

                String[] stringArray = msgDesc.split("\r\n"+"2");
                if (stringArray != null && stringArray.length > 1) {

                    message = message + "\n\n1. Try '" + offerName + "' & Get Reward\n\n2" + stringArray[1];
                    message = message.split("Note:")[0].trim();
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes any notification posted under id 98789 before the follow-up is posted.
            notificationManager.cancel(98789);


            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("isFromNotification", true);
            if (!TextUtils.isEmpty(campType)) {
                intent.putExtra("type", campType);
            }
            if (!TextUtils.isEmpty(offerId)) {
                intent.putExtra("camp_id", offerId);
                intent.putExtra("is_from_notification", "true");
            }
            // NEW_TASK is given because the method is static and may be called with a context that
            // is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, (int) System.currentTimeMillis() /* Request code */, intent,
                    0);

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification);

            NotificationCompat.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String NOTIFICATION_CHANNEL_ID = FrechargeApplication.appName;
                builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            // DEFAULT_ALL turns on the default sound, vibration and lights; the id is 1118 or 1119
            // from onMessageReceived.
            Notification notification = builder.setAutoCancel(true).setDefaults(
                    Notification.DEFAULT_ALL).setWhen(
                    System.currentTimeMillis())
                    .setLargeIcon(bm)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(notificationIcon)
                    .setTicker("Follow steps and Get Reward amount")
                    .setContentTitle(appName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setContentInfo("INFO").build();

            notificationManager.notify(notifCode, notification);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Create and show a notification that opens the given link, or the app when there is none.
     */
    private void showLinkNotification(Context context, String message, String campType, int notifCode, String linkUrl) {
        long when = System.currentTimeMillis();

        Intent notificationIntent = null;
        if (!AppUtils.isNullOrNullString(linkUrl)) {
            notificationIntent = new Intent(Intent.ACTION_VIEW);
            // message is non-null here because onMessageReceived only gets this far with a
            // non-empty message.
            if (!message.contains(linkUrl)) {
                message += "\n" + linkUrl;
            }
            notificationIntent.setData(Uri.parse(linkUrl));

        } else {
            notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra("isFromNotification", true);
            if (!TextUtils.isEmpty("1")) {
                notificationIntent.putExtra("type", "1");
            }
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        if (AppUtils.isNullOrNullString(appName)) {
            appName = context.getResources().getString(io.presage.R.string.app_name);
        }

        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = FrechargeApplication.appName;

            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        Notification notification = notificationBuilder.setSmallIcon(notificationIcon)
                .setTicker(appName).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)

                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(message)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // notifCode is the seconds-based id from onMessageReceived, so link notifications do not
        // replace each other.
        nm.notify(notifCode, notification);
    }

    /**
     * Inner class so it can reach the service's context and showCampaignNotification.
     * doInBackground posts to get_next_camp.php and parses the reply on a worker thread, and
     * onPostExecute posts the notification on the main thread. The fields written in
     * parseCampaigns are read only after that.
     */
    public class OfferFetchTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The chosen offer, or null when nothing was found or parsing failed; onPostExecute
         * decides from this rather than from the Boolean result.
         */
        private CampaignManager.Campaign currentOffer = null;
        private int notificationId;
        private String notificationType;
        /**
         * Notification text for types 6 and 12; it stays empty when no offer is uninstalled.
         */
        String campaignDisplayName = "";
        // The fetched offer's JSON, kept in the task so another message cannot change it.
        private String offerDetails = "";

        public OfferFetchTask(int notificationId, String notificationType) {
            this.notificationId = notificationId;
            this.notificationType = notificationType;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            // The offer last notified is sent only when one is stored, so the first fetch goes
            // without it.
            String lastShownOfferId = appPreferences.getLastNotifyDetailCampId();
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            String userId = appPreferences.getString(AppPreferences.userIdKey);
            postParameters.add(new BasicNameValuePair("user_id", userId));
            if (!AppUtils.isNullOrNullString(lastShownOfferId)) {
                postParameters.add(new BasicNameValuePair("last_notify_offer_id", lastShownOfferId));
            }

            String response = AppUtils.postForm("get_next_camp.php", postParameters, getApplicationContext());

            // An empty or missing reply returns false and leaves currentOffer null, so no
            // notification follows.
            if (response == null || response.equals("")) {
                if (response != null && response.contains(getResources().getString(R.string.txt_InvalidUser))) {
                    response = getResources().getString(R.string.txt_InvalidUserMessage);
                }
                return false;
            }

            return parseCampaigns(response);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Type 12 posts the combined list text with no camp id or details, so the tap just
            // opens SplashActivity with the type.
            if (notificationType.equals("12")) {
                if (AppUtils.isNullOrNullString(campaignDisplayName))
                    return;
                showCampaignNotification(getApplicationContext(), campaignDisplayName, notificationType, notificationId, null, null);

            } else {

                if (currentOffer != null) {
                    String campId = currentOffer.campId;
                    // Type 6 posts its own "Download ... Get ..." text built from currentOffer;
                    // the campaignDisplayName built in parseCampaigns is not used here.
                    String amount = "Download " + currentOffer.campName + " Get " + BaseActivity.getLABLE_AMOUNT(getApplicationContext())
                            + BaseActivity.getConvertedAmount(getApplicationContext(), currentOffer.getTotalPayout());

                    showCampaignNotification(getApplicationContext(), amount, notificationType, notificationId, campId, offerDetails);

                    AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                    // Stored after the notification is posted, and sent as last_notify_offer_id on
                    // the next fetch.
                    appPreferences.setLastNotifyDetailCampId(campId);
                }
            }
        }

        /**
         * Walks camp_list, skipping offers whose package is installed. Type 6 stops at the first
         * remaining offer, and type 12 collects all of them. It returns true even when every offer
         * is installed, and then currentOffer stays null.
         */
        private boolean parseCampaigns(String response) {

            try {
                JSONObject jObject = new JSONObject(response);
                // Optional template from the server; an empty value falls back to the fixed
                // "Install ... Get ..." text.
                String messageFormat = jObject.optString("msg_format", "");
                JSONArray jsonArray = jObject.getJSONArray("camp_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);

                    String campPackName = jObj.optString("camp_pkg_name");

                    // An installed app's offer is skipped; an empty package name goes to
                    // AppUtils.isPackageInstalled as is.
                    if (AppUtils.isPackageInstalled(campPackName, getApplicationContext())) {
                        continue;
                    }

                    // onPostExecute and the message text below read campId and campName of the
                    // Campaign built here.
                    CampaignManager.Campaign campaign = new CampaignManager.Campaign(null);

                    campaign.campId = jObj.optString("camp_id");

                    campaign.campName = jObj.optString("camp_name");

                    campaign.packageName = campPackName;

                    campaign.iconUrl = jObj.optString("camp_img_link");

                    campaign.clickUrl = jObj.optString("camp_redirect_link");

                    // JSON keys land in Campaign fields with other names, for example camp_cost in
                    // osVersion, camp_is_own in country and is_feature in status; keep the mapping
                    // in step with code that reads these fields.
                    campaign.osVersion = jObj.optString("camp_cost");
                    campaign.extraBonus = jObj.optString("camp_pay_cost");

                    // Payout and instant amount default to "0.0" when the keys are missing.
                    campaign.payout = jObj.optString("display_amount", "0.0");

                    campaign.bonus = jObj.optString("camp_instant_amount", "0.0");

                    campaign.type = jObj.optString("camp_type");

                    campaign.description = jObj.optString("camp_desc");

                    campaign.endDate = jObj.optString("time_duration");

                    campaign.country = jObj.optString("camp_is_own");

                    campaign.needToShare = jObj.optString("need_to_share");
                    campaign.language = jObj.optString("share_txt");
                    campaign.region = jObj.optString("camp_share_amount");
                    campaign.tracking = jObj.optString("check_in_amount");

                    campaign.status = jObj.optString("is_feature");
                    campaign.shareLink = jObj.optString("camp_share_link");

                    campaign.isShareCopy = false;

                    currentOffer = campaign;

                    // The raw offer JSON goes out as the "camp_details" extra of the notification
                    // intent.
                    offerDetails = jObj.toString();

                    // With format "Get AMOUNT with NAME", name Foo, label L and converted payout
                    // 10, the text is "Get L10 with Foo". Every NAME and AMOUNT in the format is
                    // replaced.
                    String amount = !AppUtils.isNullOrNullString(messageFormat)
                            ? messageFormat.replace("NAME", currentOffer.campName).replace("AMOUNT", BaseActivity.getLABLE_AMOUNT(getApplicationContext())
                            + BaseActivity.getConvertedAmount(getApplicationContext(), currentOffer.getTotalPayout()))
                            : "Install " + currentOffer.campName + " Get " + BaseActivity.getLABLE_AMOUNT(getApplicationContext())
                            + BaseActivity.getConvertedAmount(getApplicationContext(), currentOffer.getTotalPayout());

                    // Offer notifications show only the first offer that is not installed
                    if (notificationType.equals("6")) {
                        if (AppUtils.isNullOrNullString(campaignDisplayName)) {
                            campaignDisplayName = "New Offer\n";
                        }
                        campaignDisplayName = amount;
                        return true;
                    }

                    // For type 12 every offer that is not installed is appended. With offers A and
                    // B the text is "Download new offers\n\nInstall A Get ...\nInstall B Get ...".
                    // currentOffer and offerDetails end up holding the last offer.
                    if (AppUtils.isNullOrNullString(campaignDisplayName)) {
                        campaignDisplayName = "Download new offers\n";
                    }
                    campaignDisplayName = campaignDisplayName + "\n" + amount;
                }

            } catch (Exception e) {
                // Any parse failure clears currentOffer, so onPostExecute shows nothing for type
                // 6; text already collected for type 12 is kept.
                e.printStackTrace();
                currentOffer = null;
                return false;
            }

            return true;
        }
    }
}
