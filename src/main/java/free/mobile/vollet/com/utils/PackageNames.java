package free.mobile.vollet.com.utils;

/*
 *Package names of other apps
 */

public class PackageNames {
    //facebook
    public static String facebookPackage = "com.facebook.katana";
    //whatsApp
    public static String whatsAppPackage = "com.whatsapp";
}
