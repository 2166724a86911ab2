/*
 * An Animation that moves a ProgressBar from fromProgress to toProgress. At each frame it sets the
 * value for the interpolated time, truncated to an int.
 */
package com.app.arcinfoway.checkin.Ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar;

    private float toProgress;
    private float fromProgress;

    public ProgressAnimation(ProgressBar progressBar, float fromProgress, float toProgress) {
        this.progressBar = progressBar;
        this.fromProgress = fromProgress;
        this.toProgress = toProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear mix between the two ends; for example, from 0 to 100 at interpolatedTime 0.25
        // gives 25.
        float value = fromProgress + (toProgress - fromProgress) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
