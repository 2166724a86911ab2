package free.mobile.vollet.com.utils;

import android.content.Context;

/**
 * Creates the image loader once, initialises it with
 * a default configuration and returns it
 */


public class ImageLoaderHolder {

    private static y0.e.a.b.d instance;

    /**
     * Created and configured on the first call using that call's context. Later calls return the
     * same object and ignore the context.
     */
    public static y0.e.a.b.d getImageLoader(Context context) {
        if (instance == null) {
            instance = y0.e.a.b.d.b();
            y0.e.a.b.e imageLoaderConfig = new y0.e.a.b.e.b(context).a();
            instance.a(imageLoaderConfig);
        }
        return instance;
    }
}
