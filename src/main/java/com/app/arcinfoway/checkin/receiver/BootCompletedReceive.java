/*
 * Re-arms the check-in alarm after boot: each broadcast writes one line to logcat and one to
 * CheckInLogger, then calls CheckInUtils.scheduleCheckInAlarm with false.
 */
package com.app.arcinfoway.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.arcinfoway.checkin.util.CheckInLogger;
import com.app.arcinfoway.checkin.util.CheckInUtils;

public class BootCompletedReceive extends BroadcastReceiver {

    /**
     * Serves as both the log tag and the start of the log message.
     */
    public static String TAG ="CheckIn Boot Completed Receiver";
    // Called once the device has finished booting
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,TAG +" called.");
        CheckInLogger.log(TAG,TAG +" called.");
        CheckInUtils.scheduleCheckInAlarm(context,false);
    }
}
