/*
 * Calls onStartLoading synchronously on the caller's thread, then starts a new thread for each
 * send, and later delivers one outcome on the main thread: either onFail, or onProgress at 100
 * followed by onSuccess. setUserId must be called before send for the id to go out; a null id is
 * posted as an empty user_id. The poster keeps no per-request state, so several sends may run at
 * once and finish in any order.
 */
package com.app.arcinfoway.checkin.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the user id as a form to a check-in endpoint on a background thread and hands the body
 * back on the main thread. The code given to send is passed back unchanged to every callback, so
 * one callback can tell the camp-details request (CODE_LOW) from the check-in (CODE_HIGH).
 */
public class HttpPoster {
    public static final int CODE_LOW = 1;
    public static final int CODE_HIGH = 2;

    public interface ResponseCallback {
        void onStartLoading(int code);

        void onProgress(int code, int progress);

        void onSuccess(int code, String response);

        void onFail(int code, String reason);
    }

    private String userId;
    /**
     * Bound to the main looper so callbacks run on the UI thread, whichever thread called send.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HttpPoster(Context context) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void send(final String url, final int code, final ResponseCallback callback) {
        callback.onStartLoading(code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    // The id is URL-encoded as UTF-8, so spaces or ampersands in it cannot break
                    // the form body.
                    out.write(("user_id=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    // Only status 200 counts as success; any other code, even another 2xx, is
                    // reported as "HTTP " plus the status, such as "HTTP 500".
                    if (status != HttpURLConnection.HTTP_OK) {
                        post(code, callback, null, "HTTP " + status);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1)
                        body.write(buf, 0, n);
                    in.close();
                    post(code, callback, body.toString("UTF-8"), null);
                } catch (Exception e) {
                    // Any exception, including a timeout after 30 seconds of connecting or
                    // reading, becomes a failure; a null message is sent as the text "null".
                    post(code, callback, null, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }

    private void post(final int code, final ResponseCallback callback, final String response, final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-null reason decides failure, so the response is ignored on that path.
                if (reason != null) {
                    callback.onFail(code, reason);
                } else {
                    callback.onProgress(code, 100);
                    callback.onSuccess(code, response);
                }
            }
        });
    }
}
