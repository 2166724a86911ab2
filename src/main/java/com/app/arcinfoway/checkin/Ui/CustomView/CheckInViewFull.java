/*
 * Draws the strip from preferences rather than from fields, so the static helpers below, the
 * reminder in CheckInUtils and CheckInActivity all read the same amount settings and camp
 * response. The host must set the view tags before calling refresh or updateView. The
 * constructor's own refresh runs before any tag exists, so it draws only what an earlier refresh
 * cached. The static instance points at the newest strip until that strip is detached.
 */
package com.app.arcinfoway.checkin.Ui.CustomView;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.listener.DownloadClickListener;
import com.app.arcinfoway.checkin.scheduling.CheckInPreferences;

import java.text.DecimalFormat;

/**
 * The check-in strip of the offer list: a calendar badge, today's state and one cell per day.
 * The host sets its amount settings and the camp details as view tags; refresh() stores them in
 * CheckInPreferences (so CheckInActivity and the reminder read the same values) and redraws from
 * the cached camp response. A tap opens CheckInActivity, or asks the listener for the download
 * prompt when today's check-in needs an app first.
 */
public class CheckInViewFull extends LinearLayout implements View.OnClickListener {
    /**
     * Last constructed strip; onDetachedFromWindow clears it only if no newer strip has replaced
     * it.
     */
    public static CheckInViewFull instance;
    /**
     * Preference keys for the three amount settings; formatAmount, getCurrencyTitle and
     * getUncheckedStatusIcon read the same keys, so a change here changes what every screen shows.
     */
    static String needToConvertKey = "check_in_need_to_convert_amount";
    static String currencyKey = "check_in_amount_currency";
    static String coinConvertKey = "check_in_coin_convert";

    private DownloadClickListener downloadListner;
    private CheckInActivity.CampDetails campDetails;
    private ImageView ivBadge;
    private TextView tvTitle;
    private LinearLayout llDays;

    public CheckInViewFull(Context context) {
        this(context, null);
    }

    public CheckInViewFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout llTop = new LinearLayout(context);
        llTop.setGravity(Gravity.CENTER_VERTICAL);
        ivBadge = new ImageView(context);
        llTop.addView(ivBadge);
        tvTitle = new TextView(context);
        tvTitle.setPadding(16, 0, 0, 0);
        llTop.addView(tvTitle);
        addView(llTop);
        llDays = new LinearLayout(context);
        addView(llDays);
        setOnClickListener(this);
        instance = this;
        // Runs after the child views exist, because refresh writes into ivBadge, tvTitle and
        // llDays.
        refresh();
    }

    public void setDownloadListner(DownloadClickListener downloadListner) {
        this.downloadListner = downloadListner;
    }

    public void updateView() {
        refresh();
    }

    public void refresh() {
        CheckInPreferences prefs = new CheckInPreferences(getContext());
        // Each tag is copied only when present, so a refresh without tags keeps the stored setting
        // instead of clearing it.
        if (getTag(R.id.check_in_need_to_convert_amount) != null)
            prefs.putString(needToConvertKey, String.valueOf(getTag(R.id.check_in_need_to_convert_amount)));
        if (getTag(R.id.check_in_amount_currency) != null)
            prefs.putString(currencyKey, String.valueOf(getTag(R.id.check_in_amount_currency)));
        if (getTag(R.id.check_in_coin_convert) != null)
            prefs.putString(coinConvertKey, String.valueOf(getTag(R.id.check_in_coin_convert)));
        // Fresh details from the offer list replace the cache once; later refreshes draw the cache,
        // which CheckInActivity patches after a check-in.
        String details = (String) getTag(R.id.check_in_amount_list);
        if (!TextUtils.isEmpty(details)) {
            prefs.putString(CheckInPreferences.campResponseKey, details);
            setTag(R.id.check_in_amount_list, null);
        }
        String response = prefs.getString(CheckInPreferences.campResponseKey);
        // An empty cache leaves campDetails null, which both the default title below and onClick
        // handle.
        campDetails = TextUtils.isEmpty(response) ? null : CheckInActivity.parseCampDetails(getContext(), response);

        // Cells are rebuilt on every refresh; without this clear each call would append another
        // row of days.
        llDays.removeAllViews();
        if (campDetails == null || TextUtils.isEmpty(campDetails.checkInAmount)) {
            ivBadge.setImageResource(R.drawable.ic_calendar_not_checkin);
            tvTitle.setText("Daily Check-In");
            return;
        }
        String[] amounts = campDetails.checkInAmount.split("#");
        // An enabled button means today is still open, so the badge shows the not-checked-in
        // calendar.
        ivBadge.setImageResource(campDetails.btnEnable ? R.drawable.ic_calendar_not_checkin : R.drawable.ic_calendar);
        // Amount for today's title is at index lastCount, or the first day once the cycle is done;
        // with "5#10#15" and lastCount 3 the title shows 5.
        String next = formatAmount(getContext(), amounts[campDetails.lastCount < amounts.length ? campDetails.lastCount : 0]);
        tvTitle.setText((campDetails.btnEnable ? "Check-In today for " : "Checked-In today. Tomorrow: ")
                + next + " " + getCurrencyTitle(getContext()));
        for (int i = 0; i < amounts.length; i++) {
            TextView tvDay = new TextView(getContext());
            tvDay.setGravity(Gravity.CENTER);
            tvDay.setText("Day" + (i + 1) + "\n" + formatAmount(getContext(), amounts[i]));
            tvDay.setCompoundDrawablesWithIntrinsicBounds(0,
                    i < campDetails.lastCount ? R.drawable.ic_checked2 : getUncheckedStatusIcon(getContext()), 0, 0);
            // Zero width with weight 1 gives every day cell an equal share of the row.
            llDays.addView(tvDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Only a Boolean TRUE tag turns ads on; a missing tag or any other value stores false.
        new CheckInPreferences(getContext()).putBoolean(CheckInPreferences.needToShowAdsKey,
                Boolean.TRUE.equals(getTag(R.id.need_to_show_ads)));
        // The download prompt replaces opening the screen only while today is still open, the app
        // is required and a listener is set.
        if (campDetails != null && campDetails.btnEnable && campDetails.needToDownloadApp1 && downloadListner != null) {
            downloadListner.CheckInDownloadAppClickListner(campDetails);
            return;
        }
        getContext().startActivity(new Intent(getContext(), CheckInActivity.class));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (instance == this)
            instance = null;
    }

    /**
     * The amount in the app's currency: multiplied by the coin rate (two decimals at most) when
     * amounts are converted, unchanged otherwise.
     */
    public static String formatAmount(Context context, String amount) {
        CheckInPreferences prefs = new CheckInPreferences(context);
        String rate = prefs.getString(coinConvertKey);
        if (!"true".equals(prefs.getString(needToConvertKey)) || TextUtils.isEmpty(amount) || TextUtils.isEmpty(rate))
            return amount;
        // DecimalFormat "#.##" drops trailing zeros: amount 10 at rate 0.333 gives 3.33, and at
        // rate 0.5 gives 5. A non-numeric amount or rate makes parseDouble throw
        // NumberFormatException.
        return new DecimalFormat("#.##").format(Double.parseDouble(amount) * Double.parseDouble(rate));
    }

    public static String getCurrencyTitle(Context context) {
        String currency = new CheckInPreferences(context).getString(currencyKey);
        // With no stored currency the title falls back to Rs; a stored value is trimmed.
        return TextUtils.isEmpty(currency) ? "Rs" : currency.trim();
    }

    public static int getUncheckedStatusIcon(Context context) {
        return "true".equals(new CheckInPreferences(context).getString(needToConvertKey))
                ? R.drawable.ic_check_in_coin : R.drawable.ic_check_in_rupee;
    }
}
