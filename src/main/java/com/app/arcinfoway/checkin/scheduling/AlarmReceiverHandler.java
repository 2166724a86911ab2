/*
 * Handles a fired check-in alarm. Under a shared lock and a partial wake lock, it cancels the
 * alarm and then takes one of three paths: it reuses the cached camp response when CheckInUtils
 * reports a check-in today, fetches a fresh response when online, or persists the need-to-call-API
 * flag when offline. Both the fetched and the cached response flow into onSuccess, which stores
 * the response, records the first server time while check-in is unavailable, shows the
 * notification when check-in is available, and schedules the next alarm. onFail marks the call as
 * pending and reschedules. The context saved on each alarm is the one every callback uses.
 */
package com.app.arcinfoway.checkin.scheduling;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.network.HttpPoster;
import com.app.arcinfoway.checkin.receiver.NetworkReceiver;
import com.app.arcinfoway.checkin.util.CheckInLogger;
import com.app.arcinfoway.checkin.util.CheckInUtils;

public class AlarmReceiverHandler implements HttpPoster.ResponseCallback{

    /**
     * Shared instance. The context passed to getInstance matters only on the first call; later
     * calls return the same object unchanged.
     */
    private static AlarmReceiverHandler instance;
    /**
     * Replaced on every onAlarmReceived and read by the callbacks through getContext, so callbacks
     * see the context of the most recent alarm. It stays null until the first alarm arrives.
     */
    private Context context;
    /**
     * Context fixed at construction; it is used only to read the base URL resource.
     */
    Context appContext;
    /**
     * Static monitor that serializes onAlarmReceived across instances and threads.
     */
    public static Object lock = new Object();

    public AlarmReceiverHandler(Context context) {
        new Handler();
        appContext = context;
    }

    public static AlarmReceiverHandler getInstance(Context context){
        if(instance==null){
            instance = new AlarmReceiverHandler(context);
        }
        return instance;
    }

    public static void cancelNotification(Context context){
        NotificationManager notMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notMgr.cancel(CheckInUtils.NOTIFICATION_ID);
    }

    public void onAlarmReceived(Context context, Intent intent){
        synchronized (lock) {
            this.context = context;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
            // Acquired without a timeout; both the early return and the normal end of the block
            // release it.
            wl.acquire();

            CheckInLogger.log("AppAlarmReceiver","Alarm Received. Action: 0 "+intent.getAction());

            CheckInLogger.log("AppAlarmReceiver","::::::::::: Alarm Received0");
            String ACTION = intent.getAction();
            CheckInLogger.log("AppAlarmReceiver","Alarm Received. Action: 9");
            String userId = CheckInUtils.getUserId(context);
            // Without a signed-in user, nothing is fetched and no alarm is rescheduled.
            if (TextUtils.isEmpty(userId)) {
                wl.release();
                return;
            }

            CheckInPreferences prefs = new CheckInPreferences(context);
            int code = HttpPoster.CODE_LOW;
            boolean execute = true;
            String content = prefs.getString(CheckInPreferences.campResponseKey);
            // Cancelled before branching, so the next alarm has to come from the success or
            // failure callback or, when offline, from the network change handling.
            AppAlarmManager.cancelAlarm(context, ACTION);
            if (!TextUtils.isEmpty(content)) {
                CheckInActivity.CampDetails campDetails = CheckInActivity.parseCampDetails(context, content);
                if (campDetails!=null) {
                    // When a check-in today is already recorded, the cached response is replayed
                    // through onSuccess instead of contacting the server; this still rewrites the
                    // cache and reschedules the alarm.
                    if (CheckInUtils.isCheckedInToday(context, campDetails)) {
                        execute = false;
                        onSuccess(code, content);
                    }
                }
            }

            if (execute) {
                if (NetworkReceiver.isNetworkConnected(context)) {
                    String url = appContext.getResources().getString(R.string.txt_BASE_URL) + "get_camp_details_newV1.php";

                    HttpPoster httpPoster = new HttpPoster(getContext());
                    httpPoster.setUserId(userId);
                    httpPoster.send(url, code, this);
                } else {
                    // Offline: the flag lets NetworkChangeHandler fetch once connectivity returns,
                    // and no alarm is rescheduled on this path.
                    prefs.setNeedToCallApi(true);
                }
            }
            wl.release();
        }
    }

    @Override
    public void onStartLoading(int code) {

    }

    @Override
    public void onProgress(int code, int progress) {

    }

    @Override
    public void onFail(int code, String reason) {
        CheckInLogger.log("onFail","onFail:: Alarm Set Again");
        if(getContext()!=null) {
            new CheckInPreferences(getContext()).setNeedToCallApi(true);
            CheckInUtils.scheduleCheckInAlarm(getContext(), true);
        }
    }

    @Override
    public void onSuccess(int code, String content) {
        try {
            CheckInPreferences prefs = new CheckInPreferences(getContext());
            prefs.putString(CheckInPreferences.campResponseKey, content);
            CheckInActivity.CampDetails campDetails = CheckInActivity.parseCampDetails(getContext(), content);
            // An empty camp amount still reschedules but skips the time bookkeeping and the
            // notification.
            if(TextUtils.isEmpty(CheckInUtils.getCampAmount(campDetails))){
                CheckInUtils.scheduleCheckInAlarm(getContext(), true);
                return;
            }
            // lastTime is seeded only while the stored value is 0; a disabled button with a stored
            // last time just reschedules.
            if (!campDetails.btnEnable && prefs.getLastTime()==0) {
                long lastTime = CheckInUtils.parseDateToMillis(campDetails.currentTime);
                // A non-positive parse result leaves both stored times untouched.
                if (lastTime>0) {
                    prefs.setLastTime(lastTime);
                    if(prefs.getLastNotificationViewTime()==0){
                        prefs.setLastNotificationViewTime(lastTime);
                    }
                }
            } else if(campDetails.btnEnable){
                CheckInUtils.showCheckInNotification(context, null);
            }
            CheckInUtils.scheduleCheckInAlarm(getContext(), true);

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private Context getContext(){
        return context;
    }
}
