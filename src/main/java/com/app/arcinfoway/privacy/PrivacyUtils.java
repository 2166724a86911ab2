package com.app.arcinfoway.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PrivacyUtils {
    /**
     * Extra keys read by ScreenAboutUsCommon. ICON is a drawable resource id, TOOLBAR_COLOR a
     * colour int and SHOW_FEEDBACK a boolean. Keys left out keep the layout defaults.
     */
    public static String Key_ABOUT_US_ICON="ICON";
    public static String Key_ABOUT_US_SHOW_FEEDBACK="SHOW_FEEDBACK";
    public static String Key_ABOUT_US_TOOLBAR_COLOR="TOOLBAR_COLOR";

    /**
     * Call this module to open the About us screen.<br><br>
     * <Default Params><br>
     * context(Current Screen Context)<br>
     * <OPTIONAL><br>
     * Pass about us data required fields like feedback button visibility,about us icon, action bar color(optional)
     *
     */

    public static void openAboutUsScreen(Context context, Bundle data)
    {
        Intent intent=new Intent(context,ScreenAboutUsCommon.class);
        if (data != null)
            intent.putExtras(data);
        context.startActivity(intent);
    }

}
