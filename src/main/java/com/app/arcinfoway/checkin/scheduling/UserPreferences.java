/*
 * Reads user values, such as the user id, from the app's default shared preferences.
 */
package com.app.arcinfoway.checkin.scheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferences{
    SharedPreferences prefs;
    Context context;

    public static String userIdKey = "userId";
    public static String referrerIdKey = "referrer_id";
    public UserPreferences(Context context){
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key){
        if(prefs!=null){
            // Returns null when the key is absent, which callers must handle.
            return prefs.getString(key, null);
        }
        return null;
    }
}
