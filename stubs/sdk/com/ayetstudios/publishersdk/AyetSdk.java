// Stand-in for the Ayet offerwall SDK: init reports the user's wall balance, showOfferwall opens the wall (logged).
package com.ayetstudios.publishersdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public class AyetSdk {
    private static boolean initialized;
    public static int wallOpens;
    /** No offer has been completed on the wall here, so the balance stays at zero. */
    private static final SdkUserBalance balance = new SdkUserBalance(0, 0, 0);

    public static void init(Application application, String userId, final UserBalanceCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) callback.userBalanceInitialized(balance);
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void showOfferwall(Application application, String placement) {
        wallOpens++;
        Log.i("AyetSdk", "offerwall " + placement);
    }
}
