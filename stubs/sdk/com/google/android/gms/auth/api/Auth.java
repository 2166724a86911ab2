// Stand-in for Play services' Auth API names (the sign-in API added to a GoogleApiClient).
package com.google.android.gms.auth.api;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
}
