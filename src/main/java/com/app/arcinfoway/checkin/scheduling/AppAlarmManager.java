/*
 * Wraps AlarmManager for broadcasts to AppAlarmReceiver, with each alarm keyed by its action
 * string. Scheduling, cancelling and the pending check all rebuild the same PendingIntent, so they
 * address the same alarm only when given the same action.
 */
package com.app.arcinfoway.checkin.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.app.arcinfoway.checkin.receiver.AppAlarmReceiver;
import com.app.arcinfoway.checkin.util.CheckInUtils;

public class AppAlarmManager {

    /**
     * The request code is fixed, so the action is what tells alarms apart: PendingIntent matching
     * compares the intent's action, component and request code, not its extras.
     */
    public static PendingIntent getPendingIntent(Context context, int flags, String ACTION){
        Intent intent = new Intent(context.getApplicationContext(), AppAlarmReceiver.class);
        intent.setAction(ACTION);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 78573, intent, flags);
    }

    public static void cancelAlarm(Context context, String ACTION){
        // Cancelling both the alarm and the PendingIntent itself is what makes isScheduled report
        // false afterwards.
        PendingIntent pi = getPendingIntent(context, PendingIntent.FLAG_CANCEL_CURRENT, ACTION);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        pi.cancel();
        Log.i("AppAlarmManager", ACTION + " alarm removed.");
    }

    public static void scheduleAlarm(Context context, String ACTION, long timeInMillis) {
        int currentapiVersion= Build.VERSION.SDK_INT;
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action, so only the latest
        // schedule for an action fires.
        PendingIntent pi = getPendingIntent(context, PendingIntent.FLAG_CANCEL_CURRENT, ACTION);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. The exact variant is
        // chosen by API level, with setExactAndAllowWhileIdle on M and above so the alarm also
        // fires in Doze.
        if (currentapiVersion<Build.VERSION_CODES.KITKAT)
            alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        else if (Build.VERSION_CODES.KITKAT<=currentapiVersion && currentapiVersion<Build.VERSION_CODES.M) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        } else if (currentapiVersion>= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        }
        Log.i("AppAlarmManager", "Alarm set for "+ACTION+" to: "+CheckInUtils.formatTimestamp(timeInMillis));
        Log.i("AppAlarmManager", "Alarm set");
    }

    public static boolean isScheduled(Context context, String ACTION) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // live PendingIntent exists for this action.
        PendingIntent pi = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE, ACTION);
        return pi != null;
    }

}
