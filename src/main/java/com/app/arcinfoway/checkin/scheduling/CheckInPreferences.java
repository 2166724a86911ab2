/*
 * Typed access to the check-in shared preferences file, which the alarm and network handlers use
 * to cache the camp response, the recorded times and the pending-API-call flag. Each write commits
 * synchronously. The long setters ignore zero and the getters return zero for a missing key, so
 * zero serves as the unset value throughout.
 */
package com.app.arcinfoway.checkin.scheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CheckInPreferences{
    SharedPreferences prefs;
    public static String prefsName = "CHECK_IN_DAILY";
    public static String lastTimeKey = "check_in_last_time";
    /**
     * Raw server response for camp details, stored and replayed by the alarm and network handlers.
     */
    public static String campResponseKey = "check_in_response_camp";
    public static String nextNotificationSetTimeKey = "check_in_next_notification_set_time";
    public static String lastNotificationViewTimeKey = "check_in_last_notification_view_time";
    public static String admobKey = "admob_checkin_key";
    public static String needToShowAdsKey = "need_to_show_ads";
    /**
     * True while a camp-details fetch is owed because the device was offline or the request
     * failed. The network handler also forces it on when no check-in alarm is pending.
     */
    public static String needToCallApiKey = "need_to_call_api_when_internet_connect";

    public CheckInPreferences(Context context){
        try{
            // Falls back to private mode if multi-process mode fails
            prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } catch (Exception e){
            prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }


    public void setNeedToCallApi(boolean needToCallApi){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(needToCallApiKey, needToCallApi);
            // commit writes synchronously before returning, so the read logged just below, and any
            // other reader in this process, sees the new value.
            editor.commit();
            Log.i("setNeedToCallApi", "setNeedToCallApiWhenConnect : isNeedToCallApiWhenConnect:" + isNeedToCallApi());
        }
    }

    public boolean isNeedToCallApi(){
        if(prefs!=null){
            boolean need = prefs.getBoolean(needToCallApiKey, false);
            Log.i("setNeedToCallApi", "setNeedToCallApiWhenConnect : isNeedToCallApiWhenConnect:1 "+need);
            return need;
        }
        return false;
    }

    public void setNextNotificationSetTime(long millis){
        // A zero argument is ignored, so this cannot reset the time to zero; use remove with the
        // key for that.
        if(prefs!=null && millis!=0){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(nextNotificationSetTimeKey, millis);
            editor.commit();
        }
    }

    public long getNextNotificationSetTime(){
        if(prefs!=null){
            return prefs.getLong(nextNotificationSetTimeKey, 0);
        }
        return 0;
    }

    public void setLastNotificationViewTime(long millis){
        if(prefs!=null && millis!=0){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(lastNotificationViewTimeKey, millis);
            editor.commit();
        }
    }

    public long getLastNotificationViewTime(){
        if(prefs!=null){
            return prefs.getLong(lastNotificationViewTimeKey, 0);
        }
        return 0;
    }

    public void setLastTime(long lastTime){
        // The same zero rule applies, which is why the getLastTime()==0 check in
        // AlarmReceiverHandler seeds lastTime only once unless the key is removed.
        if(prefs!=null && lastTime!=0){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(lastTimeKey, lastTime);
            editor.commit();
        }
    }

    public long getLastTime(){
        if(prefs!=null){
            return prefs.getLong(lastTimeKey, 0);
        }
        return 0;
    }

    public void putString(String key, String value){
        // A null value is ignored rather than clearing the key; call remove to clear it.
        if(prefs!=null && value!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public boolean getBoolean(String key){
        if(prefs!=null){
            // A missing key reads as true, while a null prefs reads as false, so callers get
            // opposite defaults in those two cases.
            return prefs.getBoolean(key, true);
        }
        return false;
    }

    public void remove(String key){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public String getString(String key){
        if(prefs!=null){
            // Returns null for a missing key, which callers treat as no cached response through
            // TextUtils.isEmpty.
            return prefs.getString(key, null);
        }
        return null;
    }
}
