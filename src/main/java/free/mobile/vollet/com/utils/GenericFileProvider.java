package free.mobile.vollet.com.utils;

import androidx.core.content.FileProvider;

/*
 * Generic file provider extended from Android support library
 */

public class GenericFileProvider extends FileProvider {
}
