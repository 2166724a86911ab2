/*
 * Custom LinearLayout that inflates privacy_text_layout, underlines the text of its txt_privacy
 * label and opens a privacy policy web page when the label is tapped. addView runs from both
 * constructors and again when the view is attached to a window. The child-count check turns those
 * repeat calls into no-ops, so the layout is not added twice.
 */
package com.app.arcinfoway.privacy.CustomView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.arcinfoway.privacy.R;

public class PrivacyPolicyView extends LinearLayout {


    public PrivacyPolicyView(Context context) {
        super(context);
        addView();
    }

    private void addView()
    {
        // Once any child exists, inflation is skipped; this makes the calls from
        // onAttachedToWindow harmless after a constructor has already run.
        if(getChildCount()>0)
            return;

        LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means layout attributes on the root of the XML are not
        // applied; addView attaches the root with default LinearLayout params.
        View privacyPolicyTextView=inflater.inflate(R.layout.privacy_text_layout,null);
        TextView txt_privacy=(TextView)privacyPolicyTextView.findViewById(R.id.txt_privacy);
                    String data=txt_privacy.getText().toString().trim();
                    SpannableString content = new SpannableString(data);
                    // The span covers the whole trimmed string, from 0 to its length; a
                    // 14-character label gets a single span over 0 to 14.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    txt_privacy.setText(content);
        txt_privacy.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try{
                                                                   String BASE_URL="https://policies.example/privacypolicy/";
                                                                   // The page name is the base address, then the
                                                                   // package name, then the file name, with no
                                                                   // separator; package a.b gives base +
                                                                   // "a.bPrivacyPolicy.html".
                                                                   String privacyUrl=BASE_URL+getContext().getPackageName()+"PrivacyPolicy.html";
                                                                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                                                                   getContext().startActivity(intent);

                                                            }catch (Exception e){
                                                                // Any failure while building the intent or starting
                                                                // the activity, such as no app being able to show
                                                                // the URL, shows a short toast instead of crashing.
                                                                Toast.makeText(getContext(), "Error in opening", Toast.LENGTH_SHORT).show();
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
        addView(privacyPolicyTextView);
    }

    @Override
    protected void onAttachedToWindow() {
        // This runs before super, so the content already exists when the view is attached; it is
        // normally a no-op because a constructor has already added the layout.
        addView();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView();
    }

}
