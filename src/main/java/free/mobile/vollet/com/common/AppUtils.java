/*
 * Most helpers are stateless wrappers over Android services. The network helpers build on postForm
 * and readBody, which block and so must run off the main thread, as refreshWalletAmount does with
 * its own thread. postForm sends every request to the base URL in the string resources, and
 * readBody turns any non-2xx answer into null, so callers test for null rather than for status
 * codes. The dialog helpers skip showing when the activity is missing or finishing.
 */
package free.mobile.vollet.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.MessageDialog;
import free.mobile.vollet.com.config.AppPreferences;

/**
 * Static helpers shared by the screens: backend calls, dialogs, toasts, device and window details.
 */
public class AppUtils {

    /** Form POST of the pairs to the backend; returns the body, or null on failure. */
    public static String postForm(String endpoint, List<? extends NameValuePair> pairs, Context context) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair p : pairs) {
                // Pairs are joined as name=value with &, both parts URL-encoded as UTF-8; a null
                // value is sent as an empty string.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            // An absolute URL reaches the same server: only its last path segment is kept.
            String name = endpoint.substring(endpoint.lastIndexOf('/') + 1);
            // name is concatenated directly, so the base URL resource must end with a slash.
            HttpURLConnection con = (HttpURLConnection) new URL(context.getString(R.string.txt_BASE_URL) + name).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // readBody also disconnects, so no separate cleanup is needed here.
            return readBody(con);
        } catch (Exception e) {
            // Any exception ends as null, and readBody also gives null on a non-2xx status, so
            // callers cannot tell the causes apart.
            return null;
        }
    }

    /** Reads the answer body of a connection; null unless the status is 2xx. */
    public static String readBody(HttpURLConnection con) throws java.io.IOException {
        try {
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302 or 404
            // return null.
            if (con.getResponseCode() / 100 != 2) return null;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies in 4 KB chunks until read signals the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on every path, including the early null return and a thrown IOException.
            con.disconnect();
        }
    }

    /** Asks the backend's shortener for a short link to url; null on failure. */
    public static String shortenUrl(String url, Context context) {
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("url", url));
        String link = postForm("shorten.php", pairs, context);
        // Trimmed so a trailing newline in the body does not end up in the link.
        return link == null ? null : link.trim();
    }

    /** Fetches the balance, stores it and shows it on the screen. */
    public static void refreshWalletAmount(final BaseActivity activity) {
        // The request runs on a new thread because postForm blocks on the network.
        new Thread() {
            public void run() {
                try {
                    AppPreferences pref = new AppPreferences(activity);
                    ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("user_id", pref.getString(AppPreferences.userIdKey)));
                    // A null body or a missing user_amount object throws here and is swallowed by
                    // the catch below, leaving the stored balances as they were.
                    JSONObject amount = new JSONObject(postForm("get_camp_list_new.php", pairs, activity)).getJSONObject("user_amount");
                    // Only the string "true" in result lets the balances update.
                    if (!"true".equals(amount.optString("result"))) return;
                    // Each balance is stored only when present and not blank or "null", so a
                    // missing field keeps its old value.
                    if (!isNullOrNullString(amount.optString("u_current_amount", null)))
                        pref.setCurrentBalance(amount.getString("u_current_amount"));
                    if (!isNullOrNullString(amount.optString("u_total_balance", null)))
                        pref.setTotalBalance(amount.getString("u_total_balance"));
                    // The screen update is posted to the UI thread, since this code runs on the
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.updateAmountUI();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void showDialog(String msg, Activity activity, boolean finishOnOk) {
        // Showing a dialog on a finishing activity's window fails, so such calls are dropped.
        if (activity == null || activity.isFinishing()) return;
        new MessageDialog(activity, msg, finishOnOk).show();
    }

    /**
     * Message whose OK opens the redirect link (when there is one) and closes the screen unless
     * cancelable, in which case it only dismisses.
     */
    public static void showInputDialog(String msg, final Activity activity, final String redirectUrl, final boolean cancelable) {
        if (activity == null || activity.isFinishing()) return;
        // The one-element array lets the anonymous listener reach the dialog, which is created
        // after the listener.
        final MessageDialog[] dialog = new MessageDialog[1];
        dialog[0] = new MessageDialog(activity, msg, !cancelable, new View.OnClickListener() {
            public void onClick(View v) {
                dialog[0].dismiss();
                if (!isNullOrNullString(redirectUrl)) {
                    // A link that no app can open throws ActivityNotFoundException, which is
                    // caught so the dialog still closes the screen when required.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!cancelable) activity.finish();
            }
        }, "OK");
        // Back and outside taps dismiss the dialog only when cancelable; otherwise the user must
        // press OK.
        dialog[0].setCancelable(cancelable);
        dialog[0].show();
    }

    public static void showMessageDialog(String msg, Context context, boolean finishOnOk, boolean cancelable) {
        // Only an Activity can be checked for finishing; other contexts pass straight through.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        MessageDialog dialog = new MessageDialog(context, msg, finishOnOk);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastDuration(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isNullOrNullString(String s) {
        // Blank text and the word null in any case and spacing count as empty: null, "", "  " and
        // " NULL " all give true.
        return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
    }

    public static boolean isPackageInstalled(String pkg, Context context) {
        try {
            // getPackageInfo throws when the package is not found, which maps to false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        try {
            // Compares the installer recorded by the system with the Play Store's package name;
            // any other installer, or none, gives false.
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    /** The messaging token that MyFirebaseMessagingService.onNewToken stores. */
    public static String getToken(Context context) {
        // Returns an empty string when no token has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Token", "");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The name "SHA" selects SHA-1. The digest of the first signing certificate is
            // Base64-encoded on one line, and any failure gives null.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        // Wi-Fi gives "wifi" and other connected types give their type name in lower case, such as
        // "mobile"; no active connection gives "none".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The version code as text. */
    public static String getAppVersionString(Context context) {
        try {
            // Reads versionCode, or returns "0" if the package lookup fails.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getCurrentDate() {
        // Current local time on a 24-hour clock, with US digits regardless of the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Date in the given input format, shown as dd MMM yyyy; the text itself if it does not parse. */
    public static String reformatDate(String date, String fromFormat) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public static boolean isValidMobileNumber(String number) {
        // Requires exactly ten digits with the first from 6 to 9; a leading 0, a plus sign or
        // spaces make it fail.
        return number != null && number.matches("[6-9][0-9]{9}");
    }

    public static boolean isApkLink(String url) {
        // Checks only the path, case-insensitively, so a query after ".apk" still matches and a
        // path ending ".apk.zip" does not.
        return url != null && Uri.parse(url).getPath() != null && Uri.parse(url).getPath().toLowerCase(Locale.US).endsWith(".apk");
    }

    public static boolean hasHindiLocale() {
        // True when the runtime offers any locale with language code hi, even if the device is not
        // set to it.
        for (Locale l : Locale.getAvailableLocales())
            if ("hi".equals(l.getLanguage())) return true;
        return false;
    }

    public static boolean isScreenOff(Context context) {
        // The screen counts as off when the device is not interactive.
        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /** Turns on activity transitions; called before setContentView. */
    public static void enableWindowFeature(Activity activity) {
        // requestFeature throws once content has been added to the window.
        activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    public static void setupActionBar(Activity activity, ActionBar actionBar, String title) {
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Caps the spinner's drop-down list at half the screen height. */
    public static void setSpinnerHeight(Activity activity, Spinner spinner) {
        try {
            // Reads the Spinner's private popup field by reflection. If the field is absent or the
            // spinner is in dialog mode, the default height stays, and any error is only printed.
            java.lang.reflect.Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            Object window = popup.get(spinner);
            if (window instanceof android.widget.ListPopupWindow)
                ((android.widget.ListPopupWindow) window).setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Zero when the framework defines no navigation bar height.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static boolean hasSoftNavigationBar(Context context) {
        // True only when the device has neither a permanent menu key nor a hardware back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static Bitmap captureView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw
        // IllegalArgumentException; the bitmap matches the view's current size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
