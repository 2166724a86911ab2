/*
 * Sets up the process once when the app starts. On Android P and later it gives each non-main
 * process its own WebView data directory, then starts Crashlytics, records the singleton returned
 * by getInstance, initializes the theme manager, and logs device identifiers. On Android O and
 * later it registers a high-importance notification channel whose id is appName, with lights and
 * vibration turned off.
 */
package free.mobile.vollet.com;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.app.arcinfoway.checkin.Ui.CheckInApplication;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.utils.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class FrechargeApplication extends CheckInApplication {

	private static FrechargeApplication instance;

	public static String appName = "FreeMobileRechargeNew";

	/**
	 * Finds this process's name by matching its own pid in the running-process list; it returns
	 * null for a null context, when no entry matches, or after logging any exception.
	 */
	public static String getCurrentProcessName(Context context) {
		if (context == null) {
			return null;
		}

		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo process : runningApps) {
				if (process.pid == android.os.Process.myPid()) {
					return process.processName;
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}

		return null;
	}

	public static FrechargeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

				String processName = getCurrentProcessName(this);

				// From Android P, WebView data cannot be shared between processes, so the main
				// process (named after the package) keeps the default directory and any other
				// process uses its own name as a suffix.
				if (!getPackageName().equals(processName)) {
					WebView.setDataDirectorySuffix(processName);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());


		initModules();
		// Assigned only after initModules, so getInstance returns null until onCreate reaches this
		// line.
		FrechargeApplication.instance = this;
		
		com.rey.material.app.ThemeManager.init(this, 2, 0, null);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
									.build());
		Log.i("FreeChargeApplication", "FMR::::: Device id: " + AppUtils.getAndroidId(this));
		Log.i("FreeChargeApplication", "FMR::::: Serial No: " + AppUtils.getDeviceSerial());
		Log.i("FreeChargeApplication", "FMR::::: HashKey: " + AppUtils.getSignatureHash(this));

		// Notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence channelId = appName;
			String channelName = "FreeMobileRecharge Notification";
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(channelId.toString(), channelName, importance);
			notificationChannel.enableLights(false);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(false);

			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	public void initModules() {
	}

}
