/*
 * Watches one app package for a reward campaign and reports it to a server once the app is still
 * installed after a delay. onStartCommand reads the package, campaign id and tracking param from
 * the intent extras, then schedules checkRunnable on the main-thread handler after
 * checkIntervalMs. When the check passes, sendCampaignStatusUpdate posts the form on a background
 * thread and hands control back to the handler to drop the foreground notification. The interval
 * is read from preferences in onCreate and is shared by the scheduling and the notification text.
 */
package free.mobile.vollet.com.Services;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

public class AppWatcherService extends Service {
    private String packageName;
    private String campId;
    String logTag = "AppwatcherService ::::: ";
    Handler handler = new Handler();
    /**
     * Default delay in milliseconds; onCreate replaces it with the stored preference when one is
     * present.
     */
    private int checkIntervalMs = 10000;
    AppPreferences preferences;
    private String campTrackingParam;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        preferences = new AppPreferences(getApplicationContext());
        String intervalMs = preferences.getString(AppPreferences.instantPaymentInterval);
        // Stored as a string, so a non-numeric value makes parseInt throw here during onCreate.
        if (!AppUtils.isNullOrNullString(intervalMs)) {
            checkIntervalMs = Integer.parseInt(intervalMs);
        }
        // Goes to the foreground at creation, before any start command has been checked.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {

        stopForegroundNotification();
        // Cancels a pending check so it cannot run after the service is gone.
        handler.removeCallbacks(checkRunnable);
        // The broadcast is sent only while the screen is on.
        if (!AppUtils.isScreenOff(getApplicationContext())) {
            Intent intent = new Intent();
            intent.setAction("lockapp_YouWillNeverKillMe");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler != null && checkRunnable != null) {
            // Each start command replaces any pending check, so only the latest package is
            // watched.
            handler.removeCallbacks(checkRunnable);
            try {
                Bundle extras = intent.getExtras();
                // Extras are read without a null check on intent; a null intent throws, and the
                // catch below stops the service.
                if (extras != null && extras.containsKey("pkg_name")) {
                    packageName = extras.getString("pkg_name", "");
                    campId = extras.getString("camp_id", "");
                    campTrackingParam = extras.getString("camp_tracking_param", "");
                    // All three values must be non-empty, and the package must already be
                    // installed, before a check is scheduled.
                    if (!AppUtils.isNullOrNullString(campTrackingParam)) {
                        if (!AppUtils.isNullOrNullString(campId) && !AppUtils.isNullOrNullString(packageName)) {
                            if (AppUtils.isPackageInstalled(packageName, getApplicationContext())) {
                                // Posted once; the runnable does not reschedule itself, so each
                                // accepted start command gives exactly one check.
                                handler.postDelayed(checkRunnable, checkIntervalMs);
                                showForegroundNotification();
                                // Not sticky, so the system does not recreate the service with a
                                // null intent after killing it.
                                return START_NOT_STICKY;
                            }
                        }
                    }
                }
                // Nothing to watch: without an installed package and its campaign the service stops.
                stopSelf();
            } catch (Exception e) {
                stopSelf();
                Logger.logException(e);
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * Runs on the main thread after the delay; a screen-off device skips the report for this start
     * entirely.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            try {

                if (AppUtils.isScreenOff(getApplicationContext())) {
                    Logger.logMessage("packageName", logTag + " :: " + "packageName of open app Device Lock");
                    return;
                }
                // Re-checks installation at fire time, so an app removed during the delay is not
                // reported.
                if (!AppUtils.isNullOrNullString(campId) && !AppUtils.isNullOrNullString(packageName)) {
                    if (AppUtils.isPackageInstalled(packageName, getApplicationContext())) {
                        sendCampaignStatusUpdate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.logMessage("onTaskRemoved", "onTaskRemoved From Service:::");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }


    private void sendCampaignStatusUpdate() {
        // The network call runs off the main thread because postForm blocks until the response
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                // Values are read when the thread runs, so a later start command can change
                // campTrackingParam before it is sent.
                String userId = preferences.getString(AppPreferences.userIdKey);
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("camp_tracking_id", campTrackingParam));
                params.add(new BasicNameValuePair("is_instant_amount", "1"));

                String response = AppUtils.postForm("send_amount_to_user.php", params, getApplicationContext());
                Logger.logMessage("updateCampaignStatus", "Update Status Response: " + response);
                // Goes back through the handler so stopForeground runs on the main thread. The
                // service itself keeps running.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopForegroundNotification();
                    }
                });
            }
        }).start();
    }


    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // Casting the long millis to int keeps only its low 32 bits, which may be negative. The
        // value changes per call, so each PendingIntent gets its own request code.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, notificationIntent, 0);
        // Truncates toward zero: 10000 ms gives "Use App for 10 Seconds", and 2500 ms gives 2.
        long checkIntervalSeconds = TimeUnit.MILLISECONDS.toSeconds(checkIntervalMs);

        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.service_notification);
        rv.setTextViewText(io.presage.R.id.text, "Use App for " + checkIntervalSeconds + " Seconds");

        // From Android O a channel id is required, so the builder gets the application name as the
        // channel. Older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FrechargeApplication.appName);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setSmallIcon(MyFirebaseMessagingService.notificationIcon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_top_color_light))
                    .setBadgeIconType(R.drawable.ic_launchar)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContent(rv);
            // Both branches use the same notification id, so a later call replaces the shown
            // notification instead of adding a second one.
            startForeground(9999, builder.build());

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(MyFirebaseMessagingService.notificationIcon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_top_color_light))
                    .setBadgeIconType(R.drawable.ic_launchar)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContent(rv);
            startForeground(9999, builder.build());
        }


    }


}
