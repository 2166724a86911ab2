/*
 * Shows msg as a toast, long when isLongHint is true and short otherwise.
 */
package com.app.arcinfoway.checkin.Ui.CustomView;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {

    public static void show(Context context, String msg, boolean isLongHint) {
        Toast.makeText(context, msg, isLongHint ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
