/*
 * Reacts to connectivity changes by refreshing the cached camp-details response when a fetch is
 * owed. On a connected network with a signed-in user, it forces the pending-call flag on when no
 * check-in alarm is pending. If the flag is then set, a notification view time is recorded and a
 * cached response exists, it posts a request guarded by NetworkReceiver.receiverDisabled. A
 * successful response with content replaces the cache and clears the flag, and when check-in is
 * available it shows the notification and schedules the next alarm. A failure only lifts the
 * guard, leaving the flag set for the next connectivity change.
 */
package com.app.arcinfoway.checkin.scheduling;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.network.HttpPoster;
import com.app.arcinfoway.checkin.receiver.NetworkReceiver;
import com.app.arcinfoway.checkin.util.CheckInUtils;

public class NetworkChangeHandler{
    /**
     * Shared instance; the first context is kept until onNetworkChanged replaces it.
     */
    private static NetworkChangeHandler instance;
    String tag = "NetworkChange";
    Context context;

    public NetworkChangeHandler(Context context){
        this.context = context;
    }

    public static NetworkChangeHandler getInstance(Context context){
        if(instance==null){
            instance = new NetworkChangeHandler(context);
        }
        return instance;
    }

    public void onNetworkChanged(Context context, Intent intent){
        // The broadcast's context replaces the stored one for this call and for the callbacks
        // below.
        this.context = context;
        intent.getAction();
        Log.i(tag, tag+" called.");
        // Disconnect broadcasts do nothing, so a pending flag waits for the next connected
        // broadcast.
        if(NetworkReceiver.isNetworkConnected(this.context)){
            Log.i(tag, tag+" 01");
            String userId = CheckInUtils.getUserId(this.context);
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            final CheckInPreferences preferences = new CheckInPreferences(this.context);
            Log.i(tag, tag+" 02");
            // A missing check-in alarm forces the flag on, so this pass fetches even when no call
            // was owed.
            boolean alreadyScheduled = AppAlarmManager.isScheduled(context, CheckInUtils.ACTION_CHECK_IN_NOTIFICATION);
            if(!alreadyScheduled) {
                Log.i(tag, tag + " 02__Enable Need to set api :: "+preferences.isNeedToCallApi());
                preferences.setNeedToCallApi(true);
                Log.i(tag, tag + " 02__Enable Need to set api :: "+preferences.isNeedToCallApi());
            }
            if(preferences.isNeedToCallApi()) {
                Log.i(tag, tag + " 03");
                long lastNotificationView = preferences.getLastNotificationViewTime();
                // Zero means no view time was ever stored, for example before
                // AlarmReceiverHandler.onSuccess seeds it; nothing is fetched then.
                if (lastNotificationView > 0) {
                    Log.i(tag, tag + " 04");
                    String content = preferences.getString(CheckInPreferences.campResponseKey);
                    // Without a cached response nothing is fetched, so the first response has to
                    // come from the alarm path.
                    if (!TextUtils.isEmpty(content)) {
                        CheckInActivity.parseCampDetails(this.context, content);
                        // receiverDisabled is an in-flight guard, so repeated broadcasts do not
                        // start parallel requests. onFail clears it, and so does every end of
                        // onSuccess.
                        if (!NetworkReceiver.receiverDisabled) {
                            NetworkReceiver.receiverDisabled = true;
                            String url = this.context.getResources().getString(R.string.txt_BASE_URL) + "get_camp_details_newV1.php";
                            Log.i(tag, tag+" 05");

                            HttpPoster httpPoster = new HttpPoster(this.context);
                            httpPoster.setUserId(userId);
                            httpPoster.send(url, HttpPoster.CODE_LOW, new HttpPoster.ResponseCallback() {
                                @Override
                                public void onStartLoading(int code) {
                                }

                                @Override
                                public void onProgress(int code, int progress) {
                                }

                                @Override
                                public void onFail(int code, String reason) {
                                    Log.i(NetworkChangeHandler.this.tag, NetworkChangeHandler.this.tag+" 07");
                                    // The pending-call flag stays set because only onSuccess
                                    // clears it, so the next connected broadcast retries.
                                    NetworkReceiver.receiverDisabled = false;
                                }

                                @Override
                                public void onSuccess(int code, String content) {
                                    // Empty content leaves the cache and the flag untouched and
                                    // only lifts the guard below.
                                    if(!TextUtils.isEmpty(content)) {
                                        Log.i(tag, tag + " 05");
                                        preferences.putString(CheckInPreferences.campResponseKey, content);
                                        // Cleared only after content is stored, so a failure or an
                                        // empty reply keeps the call owed.
                                        preferences.setNeedToCallApi(false);
                                        CheckInActivity.CampDetails campDetails = CheckInActivity.parseCampDetails(NetworkChangeHandler.this.context, content);
                                        // An empty camp amount keeps the new cache and the cleared
                                        // flag but shows nothing and schedules no alarm.
                                        if(TextUtils.isEmpty(CheckInUtils.getCampAmount(campDetails))){
                                            NetworkReceiver.receiverDisabled = false;
                                            return;
                                        }
                                        // When the button is disabled, no alarm is scheduled here,
                                        // unlike AlarmReceiverHandler.onSuccess, which reschedules
                                        // in every case that throws no exception.
                                        if (campDetails!=null && campDetails.btnEnable) {
                                            Log.i(tag, tag + " 06");
                                            CheckInUtils.showCheckInNotification(NetworkChangeHandler.this.context, null);
                                            CheckInUtils.scheduleCheckInAlarm(NetworkChangeHandler.this.context, false);
                                        }
                                    }
                                    NetworkReceiver.receiverDisabled = false;
                                }
                            });
                        }
                    }
                }
            }

        }
    }
}
