/*
 * Creates the notification channel with the id CheckInUtils.CHANNEL_ID each time the app process
 * starts. It does so only on Android 8.0 and later, where notifications need a channel. The
 * channel has high importance, with lights and vibration turned off.
 */
package com.app.arcinfoway.checkin.Ui;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import com.app.arcinfoway.checkin.util.CheckInUtils;

public class CheckInApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String id = CheckInUtils.CHANNEL_ID;
            CharSequence name = "FreeMobileRecharge Checkin";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }
    }
}
