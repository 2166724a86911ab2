/*
 * Forwards connectivity-change broadcasts to the NetworkChangeHandler singleton, but only when
 * isNetworkConnected finds a connected, available Wi-Fi or mobile network and the static
 * receiverDisabled flag is false. isNetworkConnected is static and can be called on its own; it
 * scans the device's networks and stops at the first match, logging its type name.
 * receiverDisabled is public static state, so any code in the process can switch forwarding off
 * for every instance.
 */
package com.app.arcinfoway.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.app.arcinfoway.checkin.scheduling.NetworkChangeHandler;
import com.app.arcinfoway.checkin.util.CheckInLogger;

// Reacts to connectivity changes; network state is read per network on API 21 and later
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Holds the context of the most recent broadcast and is overwritten on each onReceive call.
     */
    Context appContext;
    public static String TAG = "CheckInNetworkReceiver";
    /**
     * While true, onReceive skips forwarding even when a network is connected; it starts as false.
     */
    public static boolean receiverDisabled = false;

    /**
     * Returns true at the first network whose type name is WIFI or MOBILE, compared
     * case-insensitively, and that is both connected and available. Any other type name never
     * counts. It returns false when nothing matches, when the list is empty, or when any exception
     * is thrown inside the try block.
     */
    public static boolean isNetworkConnected(Context context) {

        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false; // Initial Value
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getAllNetworks exists only from API 21, which is why the older branch falls back
                // to getAllNetworkInfo.
                for (Network s : connectivityMgr.getAllNetworks()) {
                    NetworkInfo network = connectivityMgr.getNetworkInfo(s);
                    if (network != null && (network.getTypeName().equalsIgnoreCase("WIFI") || network.getTypeName().equalsIgnoreCase("MOBILE")) && network.isConnected() && network.isAvailable()) {
                        connected = true;
                        Log.i("Network", "NETWORKNAME: " + network.getTypeName());
                        CheckInLogger.log("Network", "NETWORKNAME: " + network.getTypeName());
                        return connected;
                    }
                }

            } else { // Below API 21
                NetworkInfo[] infoAvailableNetworks = null;
                if (connectivityMgr != null) {
                    infoAvailableNetworks = connectivityMgr.getAllNetworkInfo();
                    if (infoAvailableNetworks != null) {
                        for (NetworkInfo network : infoAvailableNetworks) {
                            // A null NetworkInfo entry is skipped, so the scan goes on with the
                            // rest of the array.
                            if (network != null && (network.getTypeName().equalsIgnoreCase("WIFI") || network.getTypeName().equalsIgnoreCase("MOBILE")) && network.isConnected() && network.isAvailable()) {
                                connected = true;
                                Log.i("Network", "NETWORKNAME: " + network.getTypeName());
                                CheckInLogger.log("Network", "NETWORKNAME: " + network.getTypeName());
                                return connected;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;

        String action = intent.getAction();

        Log.i(TAG, TAG + " called.");
        CheckInLogger.log(TAG, TAG + " called.");
        // Only CONNECTIVITY_ACTION is handled; any other action passes through the switch with no
        // effect beyond the two log lines above.
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                try {
                    if (isNetworkConnected(appContext) == true && receiverDisabled == false) {
                        NetworkChangeHandler.getInstance(appContext).onNetworkChanged(appContext, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

}
