// Stand-in for the interstitial and rewarded-video ad network SDK the app calls by its shortened names (b, b.a, b.b_2, e, f).
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * a(String) starts the SDK with the app key. Ads load and show at once; every callback is posted
 * on the main looper, in the order a network gives them.
 */
public class b {
    public static void a(String appKey) {
        Log.i("AdNetwork", "init " + appKey);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Interstitial: a(Activity) loads, a(e) sets the listener, b(Activity) tells whether an ad is
     * loaded, c(Activity) shows it. After an ad is hidden the next one is loaded, as the network
     * caches the next ad itself.
     */
    public static class a {
        static e listener;
        static boolean loaded;

        public static void a(Activity activity) {
            post(() -> {
                loaded = true;
                if (listener != null) listener.b();
            });
        }

        public static void a(e listener) {
            a.listener = listener;
        }

        public static boolean b(Activity activity) {
            return loaded;
        }

        public static void c(final Activity activity) {
            if (!loaded) return;
            loaded = false;
            post(() -> {
                if (listener != null) listener.c();
            });
            post(() -> {
                if (listener != null) listener.a();
                a(activity);
            });
        }
    }

    /**
     * Rewarded video: a(Activity) loads, a(f) sets the listener, b(Activity) tells whether a video
     * is loaded, c(Activity) plays it through (shown, rewarded, hidden). The app loads the next one.
     */
    public static class b_2 {
        static f listener;
        static boolean loaded;

        public static void a(Activity activity) {
            post(() -> {
                loaded = true;
                if (listener != null) listener.c();
            });
        }

        public static void a(f listener) {
            b_2.listener = listener;
        }

        public static boolean b(Activity activity) {
            return loaded;
        }

        public static void c(Activity activity) {
            if (!loaded) return;
            loaded = false;
            post(() -> {
                if (listener != null) listener.e();
            });
            post(() -> {
                if (listener != null) listener.b();
            });
            post(() -> {
                if (listener != null) listener.d();
            });
        }
    }
}
