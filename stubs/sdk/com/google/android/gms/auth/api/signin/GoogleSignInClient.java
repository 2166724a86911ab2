// Stand-in for the Google Sign-In client: its sign-in intent opens AccountPickerActivity with the options asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, AccountPickerActivity.class)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, options.email)
                .putExtra(GoogleSignIn.EXTRA_PROFILE, options.profile);
    }
}
