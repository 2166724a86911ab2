/*
 * Non-cancelable dialog shown while a check-in is sent. The constructor stores the newest dialog
 * in the static instance, which CheckInActivity.onDestroy clears. After a successful reply the
 * activity calls showCongratulations, which swaps the image area for a progress bar and fills it
 * over three seconds. When the animation ends, the OK button is clicked in code, which broadcasts
 * ACTION_SHOW_VIDEO_ADS and dismisses the dialog. The static flags isCompletingTask and
 * isWaitingForAds change how showCongratulations behaves.
 */
package com.app.arcinfoway.checkin.Ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.arcinfoway.checkin.R;
import com.app.arcinfoway.checkin.util.CheckInLogger;

public class TransferCreditsDialog extends Dialog {
    CheckInActivity.CampDetails campDetails;
    TextView messageView;
    Button okButton;
    RelativeLayout imageLayout, progressLayout;
    ProgressBar progressBar;
    private CheckInActivity activity;

    public static TransferCreditsDialog instance = null;

    public static String ACTION_SHOW_VIDEO_ADS = "show_video_ads";

    public static boolean isWaitingForAds = false, isCompletingTask = false;

    public TransferCreditsDialog(CheckInActivity activity, CheckInActivity.CampDetails campDetails) {
        super(activity);
        // Each new dialog replaces the previous one in the static field.
        instance = this;
        this.activity = activity;
        this.campDetails = campDetails;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transfer_credits);

        // Back presses and outside taps don't close it; it closes only through OK or the
        // activity's dismiss call.
        setCancelable(false);

        ImageView ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
        String campImageLink = campDetails.campImgLink;
        campImageLink = campImageLink.replace("300", "70");

        try {
            PackageManager pm = getContext().getPackageManager();
            String packageName = getContext().getPackageName();
            // Shows the app's own icon; if loading it fails, the error is printed and the layout's
            // default image stays.
            ivAppIcon.setImageDrawable(pm.getApplicationIcon(packageName));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
        // Stays hidden until showCongratulations shows the progress bar.
        progressLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        imageLayout = (RelativeLayout) findViewById(R.id.rlImag);
        messageView = (TextView) findViewById(R.id.tvMsg);

        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same handler runs whether the user taps OK or the animation end clicks it.
                Intent intent = new Intent();
                intent.setAction(ACTION_SHOW_VIDEO_ADS);
                activity.sendBroadcast(intent);
                dismiss();
            }
        });

    }

    /**
     * Relies on onCreate having run, meaning the dialog was shown, since the views used here are
     * looked up there.
     */
    public void showCongratulations(String url) {

        TextView tvTitlte = (TextView) findViewById(R.id.tvTitle);
        // isCompletingTask changes the title and continues. isWaitingForAds on its own returns
        // before any progress is shown. When both are set, isCompletingTask wins.
        if (isCompletingTask) {
            tvTitlte.setText("Completing Task...");
        } else if (isWaitingForAds) {
            return;
        }

        // Progress is shown only after the activity has recorded a successful check-in.
        if (!activity.isCheckInForTheDay) {
            return;
        }

        imageLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        messageView.setText("Congratulations, Your amount has been added to 'Free Mobile Recharge'");

        ProgressAnimation anim = new ProgressAnimation(progressBar, 0, 100);
        anim.setDuration(3000);
        progressBar.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CheckInLogger.log("onAnimationEnd", "onAnimationEnd");

                // Closes the dialog through the OK handler, so the broadcast is sent exactly as if
                // the user had tapped OK.
                okButton.performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
