/*
 * Shows one coupon offer, read from the launching intent's "details" extra, as a header, a
 * subtitle and an HTML body that adds the coupon code and a reformatted expiry date. The header is
 * sized to a third of the screen height, and the action bar's background fades in from transparent
 * as the content scrolls. Tapping continue copies the code to the clipboard and opens the offer
 * link. A separate WebView loader sends Play Store and market links to an external activity and
 * shows a shared progress dialog for other pages. onCreate must set act and details before
 * initializeComponents, because the views and dialogs depend on both.
 */
package free.mobile.vollet.com;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;
import free.mobile.vollet.com.utils.ScrollViewHelper;

public class ScreenCouponOfferDetails extends BaseActivity {
    Toolbar mToolbar;
    /**
     * The offer being shown. It is set from the intent in onCreate, and every text view and the
     * continue action read from it.
     */
    ScreenCouponCampList.CouponOffer details;
    TextView tvAppName;
    TextView tvSubText;
    ImageView imgIcon;
    TextView tvDetail;

    /**
     * Shared by the WebView callbacks and lodUrlInternally. Each of them may replace or dismiss
     * this dialog, so it holds whichever one was shown last.
     */
    ProgressDialog progressDialog;

    /**
     * Must run after details is set, because the first text assignments dereference it.
     */
    private void initializeComponents() {
        this.tvAppName = findViewById(R.id.tvAppName);
        this.tvSubText = findViewById(R.id.tvSubText);
        this.tvDetail = findViewById(R.id.tvDetail);
        this.imgIcon = findViewById(R.id.imgIcon);
        this.tvAppName.setText(this.details.name);

        String subTxt = this.details.title;
        tvSubText.setText(subTxt);

        String detailText = this.details.description;
        // TextUtils.isEmpty treats null like "", so a missing description falls back to the title.
        if(TextUtils.isEmpty(detailText)) {
            detailText = this.details.title;
        }
        detailText = detailText + "<br/><br/>Use this Coupon code: <b>" + this.details.code + "</b>";
        // The replacement runs after the coupon code is appended, so it applies to the code text
        // too, but not to the expiry part added below.
        detailText = detailText.replace("&amp;amp;", "&");
        detailText = detailText + "<br/><br/>Expire Date: <b>" + AppUtils.reformatDate(this.details.expiry, "yyyy-MM-dd") + "</b>";
        this.tvDetail.setText(Html.fromHtml(detailText));

        mToolbar = (Toolbar) findViewById(R.id.myToolBar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#5f50e1"));
        actionBar.setBackgroundDrawable(colorDrawable);
        // The alpha is zeroed after the drawable is attached, so the bar starts fully transparent.
        // The scroll listener keeps this same object and changes its alpha in place.
        colorDrawable.setAlpha(0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // For example, a display 1920 px tall gives a 640 px header. This runs inside onCreate
        // before the first layout pass, so the new height is used when the view is first laid out.
        int itemEdge = height / 3;
        LinearLayout baannerFrame = findViewById(R.id.rl_header);
        ViewGroup.LayoutParams baannerParams = baannerFrame.getLayoutParams();
        baannerParams.height = itemEdge;

        this.actionBar = getSupportActionBar();

        final ScrollViewHelper sv = (ScrollViewHelper) findViewById(io.presage.R.id.scrollView);
        sv.setOnScrollViewListener(new ScrollViewHelper.OnScrollViewListener() {

            @Override
            public void onScrolled(ScrollViewHelper v, int x, int y, int oldx, int oldy) {
                // fade the action bar background in as the content scrolls
                colorDrawable.setAlpha(alphaForScroll(v.getScrollY()));
            }

            // Maps the scroll offset linearly onto 0–255, clamped at both ends. For example,
            // scrollY 100 gives 255.0/200*100 = 127.5, which truncates to 127. scrollY 200 still
            // takes the last branch and gives exactly 255.
            private int alphaForScroll(int scrollY) {
                if (scrollY > 200) {
                    return 255;
                } else if (scrollY < 0) {
                    return 0;
                } else {
                    return (int) (255.0 / 200 * scrollY);
                }
            }
        });
    }

    protected void lodUrlInternally(String url) {
        final WebView wbRedirect = (WebView) findViewById(R.id.wbRedirect);
        WebSettings webSettings = wbRedirect.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Forwards each page-load percentage to showProgress before the default handling.
        class chromeClient extends WebChromeClient {
            public void showProgress(int progress) {
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.setMessage("" + progress + "% Please wait...");
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                showProgress(progress);
                super.onProgressChanged(view, progress);
            }
        }

        class webClient extends WebViewClient {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    Logger.logMessage("onPageStarted", "---------URL onPageFinished:" + url);
                    super.onPageFinished(view, url);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    Logger.logMessage("onPageStarted", "---------URL onPageStarted:" + url);
                    // A market URL is not loaded in the WebView. Loading stops, any visible dialog
                    // is closed, and the URL goes to an ACTION_VIEW intent. If no app handles it,
                    // the ActivityNotFoundException is swallowed and nothing opens.
                    if (url.contains("market://details")) {
                        wbRedirect.stopLoading();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(url)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }
                    } else if (url.contains("https://play.google.com/store/apps/")) {
                        // open Play Store web links in the market app instead
                        url = url.replace("https://play.google.com/store/apps/", "market://");
                        wbRedirect.stopLoading();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(url)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }

                    } else {
                        // Any other page shows a non-cancelable dialog, but only when none exists
                        // or the current one is hidden. That way, repeated page starts never stack
                        // a second visible dialog.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(act, "", "Please wait...");
                            progressDialog.setCancelable(false);
                        } else if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog = ProgressDialog.show(act, "", "Please wait...");
                            progressDialog.setCancelable(false);
                        }
                    }
                    // The default handler is still called after a redirect, with the possibly
                    // rewritten URL.
                    super.onPageStarted(view, url, favicon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        wbRedirect.setWebViewClient(new webClient());
        wbRedirect.setWebChromeClient(new chromeClient());

        // The dialog is created on the UI thread before loadUrl is called, so it is already in
        // progressDialog when the first onPageStarted checks it.
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(act, "", "Please wait...");
                progressDialog.setCancelable(false);
            }
        });
        wbRedirect.loadUrl(url);
    }

    /**
     * Does nothing but show a toast when the link is empty. Otherwise it copies the coupon code,
     * not the link, and then opens the link.
     */
    public void onContinueBtnClick(View v) {

        if (!TextUtils.isEmpty(this.details.link)) {
            // Below Honeycomb only the older android.text ClipboardManager exists, with setText.
            // Newer versions use ClipData with the android.content manager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipBoard.setText(this.details.code);
            } else {
                android.content.ClipboardManager clipBoard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", this.details.code);
                clipBoard.setPrimaryClip(clip);
            }
            AppUtils.showToast(this, "Coupon code copied.");

            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse(this.details.link));
            startActivityWithoutAd(this, linkIntent, -1, true, false);
        } else {
            AppUtils.showToast(this, "Offer link not available.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // act is used as the context for the progress dialogs, so it is assigned first.
        act = this;
        setContentView(R.layout.coupon_offer_detail);
        this.sharedPref = new AppPreferences(this);
        // The offer arrives as a Serializable extra under the key "details", which the caller has
        // to supply.
        this.details = (ScreenCouponCampList.CouponOffer) (getIntent().getSerializableExtra("details"));
        loadAds(this);
        startInterstitialAdLoading();
        initializeComponents();
    }

    ActionBar actionBar;

    private void startInterstitialAdLoading() {
    }

    AppPreferences sharedPref;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up/home button, enabled in initializeComponents, just closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
