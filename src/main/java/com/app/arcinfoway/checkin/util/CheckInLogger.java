/*
 * Writes debug-level messages to the Android log under the given tag.
 */
package com.app.arcinfoway.checkin.util;

import android.util.Log;

public class CheckInLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
