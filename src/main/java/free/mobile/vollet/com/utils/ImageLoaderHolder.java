package free.mobile.vollet.com.utils;

import android.content.Context;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Creates the image loader once, initialises it with
 * a default configuration and returns it
 */


public class ImageLoaderHolder {

    private static ImageLoader instance;

    /**
     * Created and configured on the first call using that call's context. Later calls return the
     * same object and ignore the context.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (instance == null) {
            instance = ImageLoader.getInstance();
            ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context).build();
            instance.init(imageLoaderConfig);
        }
        return instance;
    }
}
