// Stand-in for the rating dialog com.codemybrainsout.rating:ratingdialog 1.0.8 (the served one needs the old support
// library), with its Builder API: stars, then the store link at or above the threshold, or a feedback form below it;
// "Never" stops it from showing again.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {
    private final Builder builder;
    private final SharedPreferences prefs;
    final RatingBar ratingBar;
    final EditText feedback;
    final Button positive, negative, submit, cancel;

    RatingDialog(Builder b) {
        super(b.context);
        builder = b;
        prefs = b.context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = b.context;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        ImageView icon = new ImageView(ctx);
        icon.setImageDrawable(b.icon);
        TextView title = new TextView(ctx);
        title.setText(b.title);
        if (b.titleColor != 0) title.setTextColor(ctx.getColor(b.titleColor));
        ratingBar = new RatingBar(ctx);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        if (b.ratingBarColor != 0) ratingBar.setProgressTintList(ColorStateList.valueOf(ctx.getColor(b.ratingBarColor)));
        LinearLayout buttons = new LinearLayout(ctx);
        negative = button(ctx, buttons, b.negativeText, b.negativeColor);
        positive = button(ctx, buttons, b.positiveText, b.positiveColor);
        final LinearLayout form = new LinearLayout(ctx);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setVisibility(View.GONE);
        TextView formTitle = new TextView(ctx);
        formTitle.setText(b.formTitle);
        feedback = new EditText(ctx);
        feedback.setHint(b.formHint);
        form.addView(formTitle);
        form.addView(feedback);
        LinearLayout formButtons = new LinearLayout(ctx);
        cancel = button(ctx, formButtons, b.formCancelText, 0);
        submit = button(ctx, formButtons, b.formSubmitText, b.positiveColor);
        form.addView(formButtons);
        final View[] ratingViews = {icon, title, ratingBar, buttons};
        for (View v : ratingViews) root.addView(v);
        root.addView(form);
        setContentView(root);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser) return;
            boolean crossed = rating >= builder.threshold;
            if (crossed) {
                openStore();
            } else {
                for (View v : ratingViews) v.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            }
            if (builder.ratingListener != null) builder.ratingListener.onRatingSelected(rating, crossed);
            else if (crossed) dismiss();
        });
        positive.setOnClickListener(v -> dismiss());
        negative.setOnClickListener(v -> {
            prefs.edit().putBoolean("never", true).apply();
            dismiss();
        });
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            if (builder.feedbackListener != null) builder.feedbackListener.onFormSubmitted(feedback.getText().toString());
            dismiss();
        });
    }

    private static Button button(Context ctx, LinearLayout row, String text, int color) {
        Button button = new Button(ctx);
        button.setText(text);
        if (color != 0) button.setTextColor(ctx.getColor(color));
        row.addView(button);
        return button;
    }

    private void openStore() {
        try {
            // If playstoreUrl was never set, Uri.parse(null) throws and the catch only prints it,
            // so nothing opens; the library's Builder defaults to the app's own market link.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.storeLink))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Not shown again once "Never" was pressed. */
    @Override
    public void show() {
        // Only the "never" flag is checked here, while the library's show also counts sessions
        // against the builder's session setting.
        if (!prefs.getBoolean("never", false)) super.show();
    }

    /** The builder: icon, threshold, texts, colour resources, store link and the two listeners. */
    public static class Builder {
        final Context context;
        Drawable icon;
        float threshold = 4;
        String title, positiveText, negativeText, formTitle, formHint, formSubmitText, formCancelText, storeLink;
        int titleColor, positiveColor, negativeColor, ratingBarColor;
        RatingDialogListener ratingListener;
        RatingDialogFormListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Called when the user picks a rating; thresholdCleared when it is at or above the threshold. */
        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        /** Called with the text of a submitted feedback form. */
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder icon(Drawable icon) { this.icon = icon; return this; }
        public Builder threshold(float threshold) { this.threshold = threshold; return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder titleTextColor(int titleColor) { this.titleColor = titleColor; return this; }
        public Builder positiveButtonText(String positiveText) { this.positiveText = positiveText; return this; }
        public Builder negativeButtonText(String negativeText) { this.negativeText = negativeText; return this; }
        public Builder positiveButtonTextColor(int positiveColor) { this.positiveColor = positiveColor; return this; }
        public Builder negativeButtonTextColor(int negativeColor) { this.negativeColor = negativeColor; return this; }
        public Builder formTitle(String formTitle) { this.formTitle = formTitle; return this; }
        public Builder formHint(String formHint) { this.formHint = formHint; return this; }
        public Builder formSubmitText(String formSubmitText) { this.formSubmitText = formSubmitText; return this; }
        public Builder formCancelText(String formCancelText) { this.formCancelText = formCancelText; return this; }
        public Builder ratingBarColor(int ratingBarColor) { this.ratingBarColor = ratingBarColor; return this; }
        public Builder playstoreUrl(String storeLink) { this.storeLink = storeLink; return this; }
        public Builder onRatingChanged(RatingDialogListener ratingListener) { this.ratingListener = ratingListener; return this; }
        public Builder onRatingBarFormSumbit(RatingDialogFormListener feedbackListener) { this.feedbackListener = feedbackListener; return this; }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
