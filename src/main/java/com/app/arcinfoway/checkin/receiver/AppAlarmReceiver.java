/*
 * Receives alarm broadcasts and forwards each one, with its context and intent, to the
 * AlarmReceiverHandler singleton for that context, so the scheduling logic lives outside the
 * receiver.
 */
package com.app.arcinfoway.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.app.arcinfoway.checkin.scheduling.AlarmReceiverHandler;

public class AppAlarmReceiver extends BroadcastReceiver {

    public AppAlarmReceiver() {
        Handler handler = new Handler();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hand the alarm over to the shared handler instance
        AlarmReceiverHandler.getInstance(context).onAlarmReceived(context, intent);
    }


}
