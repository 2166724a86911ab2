// Stand-in for Google Sign-In: the client, and the signed-in account read back from the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "account", EXTRA_EMAIL = "email", EXTRA_PROFILE = "profile";
    /** The status code of a sign-in the user cancelled or could not complete. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(account, data.getBooleanExtra(EXTRA_EMAIL, false),
                data.getBooleanExtra(EXTRA_PROFILE, false)), null);
    }
}
