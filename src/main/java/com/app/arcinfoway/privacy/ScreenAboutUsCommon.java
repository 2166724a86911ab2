/*
 * About-us activity that reads optional Bundle extras under the PrivacyUtils keys to set the icon,
 * the visibility of the feedback link and the toolbar color. It then installs the toolbar as the
 * action bar with the title "About us", underlines the feedback and privacy labels and shows the
 * installed version name. Tapping feedback sends an ACTION_SEND text intent with the version in
 * the subject. Tapping privacy opens a web page whose address is the BASE_URL_PRIVACY_POLICY
 * string resource plus the package name. The home button finishes the activity.
 */
package com.app.arcinfoway.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * General activity to have privacy details
 */
public class ScreenAboutUsCommon extends AppCompatActivity {
    private Button btnCheckIn;
    private LinearLayout llDays;
    private SharedPreferenceManagerForPrivacy sharedPreferenceManagerFIle;

    /**
     * Turns on the home/up arrow, which onOptionsItemSelected handles by finishing, and sets the
     * title; actionBar must be non-null.
     */
    public static void setActionBarTitle(Context context,ActionBar actionBar,String title)
    {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about_us_common);

        Bundle extras=getIntent().getExtras();
        TextView txt_feedback=(TextView)findViewById(R.id.txt_feedback);
        if(extras!=null)
        {

           // Each extra is applied only when its key is present; a Bundle with only SHOW_FEEDBACK
           // leaves the icon and toolbar color from the XML untouched.
           if(extras.containsKey(PrivacyUtils.Key_ABOUT_US_ICON)) {
               // The int is used as a drawable resource id.
               int icon = extras.getInt(PrivacyUtils.Key_ABOUT_US_ICON);
               ImageView iv_icon = findViewById(R.id.iv_icon);
               iv_icon.setImageResource(icon);
           }
           if(extras.containsKey(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK))
           {
               // With the key present and false, the link is set to GONE, which also removes its
               // space. With the key absent, the link keeps the visibility set in the layout.
               boolean value=extras.getBoolean(PrivacyUtils.Key_ABOUT_US_SHOW_FEEDBACK,false);
               if(value)
               {
                   txt_feedback.setVisibility(View.VISIBLE);
               }
               else
               {
                   txt_feedback.setVisibility(View.GONE);
               }
           }
           if(extras.containsKey(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR))
           {
               // The value must be a packed ARGB color int, not a color resource id, because
               // setBackgroundColor takes the color itself.
               int color=extras.getInt(PrivacyUtils.Key_ABOUT_US_TOOLBAR_COLOR);
               Toolbar toolbar=findViewById(R.id.main_toolbar);
               toolbar.setBackgroundColor(color);

           }

        }
        // This finds the same view colored above, so that color carries over once the toolbar
        // becomes the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitle(this,getSupportActionBar(),"About us");

        SpannableString content = new SpannableString("Send us your Feedback");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt_feedback.setText(content);

        TextView txt_privacy=(TextView)findViewById(R.id.txt_privacy);
        String data=txt_privacy.getText().toString().trim();
        SpannableString privacyText = new SpannableString(data);
        privacyText.setSpan(new UnderlineSpan(), 0, privacyText.length(), 0);
        txt_privacy.setText(privacyText);

        PackageInfo pInfo = null;
        try {
            // Reads this app's own package; flags set to 0 request no extra data.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
            final String versionName = pInfo.versionName;
        TextView tv_version=(TextView)findViewById(R.id.tv_version);
            tv_version.setText("Version " + versionName);

        txt_feedback.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                                emailIntent.setType("text/plain");
                                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                                                // The subject carries the version name captured
                                                // above, so a build whose versionName is V yields
                                                // "Feedback Version - V".
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Version - " + versionName);
                                                startActivity(emailIntent);
                                            }
                                        });

        txt_privacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike PrivacyPolicyView, the base address comes from a string resource, so it
                // can differ between builds or locales; the file name is still appended to the
                // package name with no separator.
                String BASE_URL = getResources().getString(R.string.BASE_URL_PRIVACY_POLICY);

                String privacyUrl = BASE_URL + getPackageName() + "PrivacyPolicy.html";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                startActivity(intent);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // android.R.id.home is the up arrow enabled in setActionBarTitle; returning true marks the
        // event as handled.
        if(id== android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
