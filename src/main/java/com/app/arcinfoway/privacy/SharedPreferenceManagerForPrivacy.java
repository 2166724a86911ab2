/*
 * Wraps the app-wide "Privacy" preferences file for string reads and writes.
 * getFromSharedPreference returns null for a missing key, and setInSharedPreference ignores null
 * values.
 */
package com.app.arcinfoway.privacy;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManagerForPrivacy {
    SharedPreferences moSharedPreferences;
    Context moContext;
    public static String FILE_NAME="Privacy";
    public static String IS_PRIVACY_ACCEPT="isPrivacyAccept";

    public SharedPreferenceManagerForPrivacy(Context context)
    {
        moContext=context;
        try { //MODE_MULTI_PROCESS
            // If opening with MODE_MULTI_PROCESS throws, the catch reopens the same file with
            // MODE_PRIVATE alone.
            moSharedPreferences = moContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }catch (Exception e){
            moSharedPreferences = moContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getFromSharedPreference(String key)
    {
        if(moSharedPreferences!=null) {
            return moSharedPreferences.getString(key, null);
        }

        return null;
    }

    public void setInSharedPreference(String key,String value)
    {
        if(moSharedPreferences!=null && value!=null) {
            SharedPreferences.Editor editor = moSharedPreferences.edit();
            editor.putString(key, value);
            // commit performs the disk write on the calling thread before it returns.
            editor.commit();
        }
    }
}
