/*
 * Keeps the check-in rules that the view, the activity and the reminder share: whether today is
 * done, which amount comes next, when the next alarm fires and how the reminder reads. State lives
 * in CheckInPreferences and UserPreferences, so these static methods can run from any component
 * that has a Context. scheduleCheckInAlarm stores the next alarm time, and showCheckInNotification
 * stores when a reminder was posted.
 */
package com.app.arcinfoway.checkin.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.CustomView.CheckInViewFull;
import com.app.arcinfoway.checkin.scheduling.AppAlarmManager;
import com.app.arcinfoway.checkin.scheduling.CheckInPreferences;
import com.app.arcinfoway.checkin.scheduling.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckInUtils {
    /**
     * Channel the reminder is built on; on Android 8 and later, a notification posted to a channel
     * that does not exist is not shown.
     */
    public static final String CHANNEL_ID = "check_in_channel";
    public static final String ACTION_CHECK_IN_NOTIFICATION = "ACTION_CHECK_IN_NOTIFICATION";
    /**
     * Serves as both the PendingIntent request code and the notification id, so each new reminder
     * replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 999;

    /**
     * The id the check-in requests send as the user: the stored user id.
     */
    public static String getUserId(Context context) {
        return new UserPreferences(context).getString(UserPreferences.userIdKey);
    }

    /**
     * True when the button is disabled and the stored check-in day is today.
     */
    public static boolean isCheckedInToday(Context context, CheckInActivity.CampDetails campDetails) {
        // A null campDetails or an enabled button counts as not checked in, whatever time is
        // stored.
        if (campDetails == null || campDetails.btnEnable)
            return false;
        long lastTime = new CheckInPreferences(context).getLastTime();
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastTime);
        Calendar now = Calendar.getInstance();
        // A stored time of 0 means none. The comparison uses the device's time zone, so 23:59 and
        // 00:01 on consecutive days count as different days.
        return lastTime > 0 && last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The amount of the next day to check in (index lastCount, back to the first day after the
     * last), or null when there is none.
     */
    public static String getCampAmount(CheckInActivity.CampDetails campDetails) {
        if (campDetails == null || TextUtils.isEmpty(campDetails.checkInAmount))
            return null;
        String[] arr = campDetails.checkInAmount.split("#");
        // With "5#10#15", lastCount 1 gives 10 and lastCount 3 gives 5.
        return arr[campDetails.lastCount < arr.length ? campDetails.lastCount : 0];
    }

    /**
     * Midnight of "day-month" (like "17-Dec") in the current year, or -1 when it can't be parsed.
     */
    public static long parseDateToMillis(String dayMonth) {
        try {
            Calendar date = Calendar.getInstance();
            // The pattern has no year, so "17-Dec" first parses into the parser's default year at
            // local midnight before the year is replaced; month names must be English.
            date.setTime(new SimpleDateFormat("d-MMM", Locale.ENGLISH).parse(dayMonth));
            date.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            return date.getTimeInMillis();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Sets the reminder alarm one day from now. With replace false an alarm that is already set is
     * kept.
     */
    public static void scheduleCheckInAlarm(Context context, boolean replace) {
        // When an existing alarm is kept, the stored next notification time is left unchanged too.
        if (!replace && AppAlarmManager.isScheduled(context, ACTION_CHECK_IN_NOTIFICATION))
            return;
        Calendar next = Calendar.getInstance();
        // Adds one calendar day and keeps the current time of day.
        next.add(Calendar.DAY_OF_YEAR, 1);
        AppAlarmManager.scheduleAlarm(context, ACTION_CHECK_IN_NOTIFICATION, next.getTimeInMillis());
        new CheckInPreferences(context).setNextNotificationSetTime(next.getTimeInMillis());
    }

    /**
     * Shows the check-in reminder that opens CheckInActivity. A null msg names today's amount from
     * the cached camp response.
     */
    public static void showCheckInNotification(Context context, String msg) {
        CheckInPreferences prefs = new CheckInPreferences(context);
        if (msg == null) {
            String amount = getCampAmount(CheckInActivity.parseCampDetails(context, prefs.getString(CheckInPreferences.campResponseKey)));
            msg = "Check-In today for " + CheckInViewFull.formatAmount(context, amount) + " " + CheckInViewFull.getCurrencyTitle(context);
        }
        Intent intent = new Intent(context, CheckInActivity.class);
        // NEW_TASK is needed when the context is not an activity, such as a receiver; CLEAR_TOP
        // reuses an open CheckInActivity rather than stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_rupees)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pi);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        // Recorded only after notify, so the stored time marks a reminder that was posted.
        prefs.setLastNotificationViewTime(System.currentTimeMillis());
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static boolean isNavigationBarVisible(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // False when the framework has no such flag.
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Looks up a framework dimension by name and returns 0 when the platform does not define it.
     */
    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
