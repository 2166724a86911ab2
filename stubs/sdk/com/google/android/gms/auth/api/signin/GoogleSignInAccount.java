// Stand-in for a signed-in Google account, made from the device account's name: a stable id from it, the email and the
// name before "@" when asked for; no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id, email, displayName;

    GoogleSignInAccount(String accountName, boolean withEmail, boolean withProfile) {
        id = UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).toString();
        email = withEmail ? accountName : null;
        int at = accountName.indexOf('@');
        displayName = withProfile ? (at > 0 ? accountName.substring(0, at) : accountName) : null;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
