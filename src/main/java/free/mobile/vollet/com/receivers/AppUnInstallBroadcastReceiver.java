/*
 * Reacts to a package-removal broadcast by reporting the removed package to the server and, once
 * the server confirms, posting a notification. onReceive strips the "package:" prefix from the
 * intent's data string. Only when a user id is stored in AppPreferences does it start
 * RemoveAppTask with the application context. The task posts the user id, a fixed app name, the
 * package name and the device id on a background thread. In onPostExecute it parses the JSON reply
 * and calls showUninstallNotification when the reply's result field reads true.
 */
package free.mobile.vollet.com.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppUnInstallBroadcastReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every onReceive; the background task builds its own AppPreferences instead of
     * reading this field.
     */
    AppPreferences session;

    /**
     * Builds and posts a notification that names the removed package and opens SplashActivity when
     * tapped. Any exception while building or posting is printed and swallowed, so callers never
     * see a failure.
     */
    public static void showUninstallNotification(Context context, String pkgName) {

        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the current time in milliseconds cast to int, so successive
            // calls usually get different codes. The same PendingIntent serves both the content
            // tap and the action button.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyIntent, 0);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon1);
            String message = "You just uninstalled \'" + pkgName + "\' which is installed from " + "\'" + context.getResources().getString(R.string.app_name) + "\'" + ". Please try other Your Favorite Apps.";
            NotificationCompat.Builder builder;



            // From Android O a notification needs a channel id, so the app name held by
            // FrechargeApplication is used as the channel; older versions use the builder without
            // a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String channelId = FrechargeApplication.appName;
                builder = new NotificationCompat.Builder(context,channelId);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }else{
                builder = new NotificationCompat.Builder(context);
            }
            
                builder.setSmallIcon(MyFirebaseMessagingService.notificationIcon)
                    .setLargeIcon(bitmap)//large icon
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .addAction(R.drawable.ic_open_app, "INSTALL NEW APP", pendingIntent);

            Notification notification = builder.build();
            // The id is fixed, so a later uninstall notification replaces any earlier one still
            // showing instead of stacking.
            notificationManager.notify(123456, notification);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onReceive(Context context, Intent intent) {
        {
            Logger.logMessage("AppInstallBroadcastReceiver","App Uninstall ::::: "+intent.getStringExtra("package"));

            // The data string has the form "package:com.example.app", and removing the prefix
            // leaves "com.example.app". A null or empty value is left as is and stops processing
            // at the isEmpty check below.
            String packageName = intent.getDataString();
            if (packageName != null
                    && !packageName.equals("")) {
                packageName = packageName.replace("package:", "");
            }
            Logger.logMessage("AppInstallBroadcastReceiver","App Uninstall ::::: "+packageName);

            session = new AppPreferences(context);
            String userID = "";

            if (!TextUtils.isEmpty(packageName)) {
                Logger.logMessage("AppInstallBroadcastReceiver","AppInstallBroadcastReceiver App Uninstalled From MobVista 1");

                    {
                        userID = session.getString(AppPreferences.userIdKey);


                        // Without a stored user id nothing is sent to the server and no
                        // notification appears.
                        if (!TextUtils.isEmpty(userID)) {
                            try {
                                Logger.logMessage("AppInstallBroadcastReceiver","AppInstallBroadcastReceiver App Uninstalled From MobVista 2 :"+"One App");

                                // The application context is passed because the task keeps running
                                // after this onReceive call returns.
                                RemoveAppTask removeTask = new RemoveAppTask(context.getApplicationContext(), "One App", packageName);
                                removeTask.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

            }
        }
    }

    /**
     * Non-static inner AsyncTask. doInBackground runs the network call, and onPostExecute, on the
     * main thread, reads the response field that doInBackground stored.
     */
    private class RemoveAppTask extends AsyncTask<String, Void, Boolean> {

        String response;
        String appName;
        String packageName;
        Context context;
        boolean authorized = false;

        public RemoveAppTask(Context contx, String appName, String pkgName) {
            this.appName = appName;
            this.context = contx;
            this.packageName = pkgName;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                //API Process
                String android_id = AppUtils.getAndroidId(context);
                AppPreferences session = new AppPreferences(context);
                String userID = session.getString(AppPreferences.userIdKey);

                ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

                postParams.add(new BasicNameValuePair("user_id", userID));
                postParams.add(new BasicNameValuePair("app_name", appName));
                postParams.add(new BasicNameValuePair("pkg_name", packageName));
                postParams.add(new BasicNameValuePair("device_id", android_id));

                Logger.logMessage("AppInstallBroadcastReceiver","AppInstallBroadcastReceiver App Uninstalled From MobVista 3 API call");

                // Blocking form post; the raw reply is kept in the response field for
                // onPostExecute to parse.
                response = AppUtils.postForm("remove_mobvista_pkg.php", postParams, context);
                Logger.logMessage("AppInstallBroadcastReceiver","AppInstallBroadcastReceiver App Uninstalled From MobVista 4 :"+response);

                Logger.logMessage("Response", "Response:::: " + response);

            } catch (Error ex) {
                ex.printStackTrace();
            }
            // Any non-empty reply that does not contain the invalid-user text counts as
            // authorized. A reply containing that text, a null reply or an empty one all yield
            // false.
            if (response != null && !response.equals("") && !response.contains(context.getResources().getString(R.string.txt_InvalidUser))) {
                authorized = true;

            } else if (response != null && response.contains(context.getResources().getString(R.string.txt_InvalidUser))) {
                    String message = context.getResources().getString(R.string.txt_InvalidUserMessage);
                authorized = false;
            } else {
                authorized = false;
            }
            return authorized;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The reply must be a JSON object with a "result" field. A missing key or
                        // a non-JSON body throws, the exception is printed, and no notification is
                        // shown.
                        JSONObject resObj = new JSONObject(response);
                        String resResult = resObj.getString("result");
                        // Compared case-insensitively, so "true" and "TRUE" both trigger the
                        // notification; any other value ends silently.
                        if (!TextUtils.isEmpty(resResult) && resResult.toLowerCase().equals("true")) {
                            Logger.logMessage("AppInstallBroadcastReceiver","AppInstallBroadcastReceiver App Uninstalled From MobVista 5 : True");

                            showUninstallNotification(context, packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    Logger.logMessage("AppInstallBroadcastReceiver","Response:" + response);
                }
            } else {
                Logger.logMessage("AppInstallBroadcastReceiver","User not authorized.");
            }

        }

    }
}
