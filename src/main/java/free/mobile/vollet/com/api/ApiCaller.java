/*
 * fetch reports onStartLoading on the caller's thread, reads the body on a new thread and posts
 * onSuccess or onFail to the main thread; it never calls onProgress.
 */
package free.mobile.vollet.com.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.winsofttech.freemobilerecharge.ninegame.R;

import java.net.HttpURLConnection;
import java.net.URL;

import free.mobile.vollet.com.common.AppUtils;

/**
 * GET against the backend (base URL + endpoint with its query), answering on the main thread.
 */
public class ApiCaller {

    public static final int REQUEST_CODE = 1;

    public interface ApiCallback {
        void onStartLoading(int requestCode);

        void onSuccess(int requestCode, String message);

        void onFail(int requestCode, String message);

        void onProgress(int requestCode, int currentProgress);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiCaller(Context context) {
        // Holding the application context keeps an activity from being retained while a request
        // runs.
        this.context = context.getApplicationContext();
    }

    public void fetch(final String endpoint, final int requestCode, final ApiCallback callback) {
        callback.onStartLoading(requestCode);
        // The endpoint is appended as given, so it must carry any path and query itself.
        final String url = context.getString(R.string.txt_BASE_URL) + endpoint;
        new Thread() {
            public void run() {
                String body = null;
                try {
                    body = AppUtils.readBody((HttpURLConnection) new URL(url).openConnection());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = body;
                handler.post(new Runnable() {
                    public void run() {
                        // A thrown exception and a non-2xx status both leave result null and end
                        // in the same "Request failed" message.
                        if (result != null)
                            callback.onSuccess(requestCode, result);
                        else
                            callback.onFail(requestCode, "Request failed");
                    }
                });
            }
        }.start();
    }
}
