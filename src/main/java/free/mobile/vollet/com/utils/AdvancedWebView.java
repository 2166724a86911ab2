/*
 * Wraps a WebView so a host activity gets page start, finish, error, download and non-web-link
 * events through one Listener, and a page's file-input request becomes a startActivityForResult
 * call on that activity. setListener must be called first: it stores the activity and listener,
 * enables JavaScript and DOM storage, and installs the clients that forward to them. The host
 * passes its onActivityResult to the method of the same name here to finish a pending file choice,
 * sends the back key through onBackPressed, and calls onDestroy when done.
 */
package free.mobile.vollet.com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page events to a Listener, offers file uploads through the host activity
 * and goes back in its history on the back key.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDescription, String userAgent);

        void onExternalPageRequest(String url);
    }

    /**
     * Tags the file picker started in onShowFileChooser so onActivityResult can tell its result
     * apart; results with any other request code are ignored.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private Listener listener;
    /**
     * The page's pending file-chooser callback, or null when none is open; only one is held at a
     * time.
     */
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdvancedWebView.this.listener.onPageStarted(url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                AdvancedWebView.this.listener.onPageFinished(url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdvancedWebView.this.listener.onPageError(errorCode, description, failingUrl);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web pages load here; other schemes (market:, intent:, ...) go to the listener.
                if (URLUtil.isNetworkUrl(url))
                    return false;
                AdvancedWebView.this.listener.onExternalPageRequest(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A new chooser request first answers the older one with null, so the earlier page
                // request is not left waiting forever.
                if (fileCallback != null)
                    fileCallback.onReceiveValue(null);
                fileCallback = callback;
                try {
                    // If no activity can take the chooser intent, the callback is cleared and
                    // false returned, which tells the WebView the request was not handled.
                    AdvancedWebView.this.activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                } catch (Exception e) {
                    fileCallback = null;
                    return false;
                }
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // guessFileName builds a suggested name from the URL, Content-Disposition header
                // and MIME type before the listener is told.
                AdvancedWebView.this.listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimetype),
                        mimetype, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null)
            return;
        // parseResult turns the result code and intent into the chosen URIs, giving null for a
        // cancelled pick.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        // Cleared so a later result with the same request code cannot reach a callback that was
        // already answered.
        fileCallback = null;
    }

    /** Goes back in the history when it can; returns whether the activity may close. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            // False means the back press was used for history navigation and the activity should
            // stay open.
            return false;
        }
        return true;
    }

    public void onDestroy() {
        stopLoading();
        destroy();
    }
}
