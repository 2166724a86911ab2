/*
 * Base activity for Google sign-in. onCreate builds sign-in options that ask for email and
 * profile, and a client for them; a subclass then calls setClickListner once its layout is in
 * place. Sign-in starts when the button is tapped with the terms checkbox ticked, or on its own
 * after one second when a saved Google id is passed in. onActivityResult takes the account for
 * RC_SIGN_IN, and handleSignInResult saves the name, photo link, email and id to AppPreferences,
 * then notifies splashActivity if one is set. Sign-in failures are only logged.
 */
package free.mobile.vollet.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;

public class GooglePlusActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that pairs the launched sign-in intent with its result in onActivityResult.
     */
    private int RC_SIGN_IN = 9987;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    private String TAG = "GooglePlusActivity";
    protected SplashActivity splashActivity;
    protected GoogleSignInAccount acct;
    protected Handler handle = new Handler();


    /**
     * Keeps the account in acct for subclasses; the photo link is stored as an empty string when
     * the account has no photo.
     */
    private void handleSignInResult(GoogleSignInAccount acct) {
        this.acct = acct;
        String name = acct.getDisplayName();
        String TAG = "handleSignInResult";
        Log.i(TAG, "displayName:" + name);

        String displayName = acct.getDisplayName();
        Log.i(TAG, "displayName:" + name);

        String email = acct.getEmail();
        Log.i(TAG, "email:" + email);
        String id = acct.getId();
        Log.i(TAG, "" + id);
        String Link = "";
        if (acct.getPhotoUrl() != null)
            Link = acct.getPhotoUrl().toString();
        Log.i(TAG, "url:" + Link);

        AppPreferences mPreferences = new AppPreferences(GooglePlusActivity.this);
        mPreferences.saveString(AppPreferences.userName, name);
        mPreferences.saveString(AppPreferences.userProfilePic, Link);
        mPreferences.saveString(AppPreferences.userGEmailId, email);
        mPreferences.saveString(AppPreferences.userGId, id);
        // When splashActivity is null the profile is still saved, but no callback runs.
        if (splashActivity != null)
            splashActivity.onGooglePlusSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; then nothing
                // is saved and only a warning is logged.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignInResult(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.i(TAG, "onConnectionSuspended");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The auto-managed GoogleApiClient connects and disconnects with this activity and reports
        // failures to onConnectionFailed; the actual sign-in intents come from
        // mGoogleSignInClient.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Needs a layout that contains cbAccept and sign_in_button to be set first, because both views
     * are looked up here and used without a null check.
     */
    protected void setClickListner(final String savedGoogleId) {
        final CheckBox cbAccept = (CheckBox) findViewById(R.id.cbAccept);

        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbAccept.isChecked()) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    AppUtils.showDialog("Please accept Terms Of Use and Privacy policy", GooglePlusActivity.this, false);
                }
            }
        });


        // Because a saved id is present, sign-in is relaunched after 1000 ms without checking the
        // terms checkbox; handle was created with this activity, so the Runnable runs on the main
        // thread.
        if (!TextUtils.isEmpty(savedGoogleId)) {
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }, 1000);
        }

    }

}
