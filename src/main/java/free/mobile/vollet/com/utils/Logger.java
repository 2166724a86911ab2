/*
 * Static logging helpers that do nothing unless debugEnabled is true, plus an unconditional append
 * of text to a yearly file in external storage.
 */
package free.mobile.vollet.com.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Defaults to false, so log output stays off until some code sets it.
     */
    public static boolean debugEnabled;

    public static void logMessage(String tag, String message) {
        if (debugEnabled)
            Log.e("PlayWinApp: " + tag, message);
    }

    public static void logException(Exception e) {
        if (debugEnabled)
            e.printStackTrace();
    }
    public static void logError(Error e) {
        if (debugEnabled)
            e.printStackTrace();
    }

    public static void writeToFile(String strVar){
        SimpleDateFormat formater = new SimpleDateFormat("yy");
        // The name carries the two-digit year, so one file collects a whole year's entries. Each
        // write appends after a "\n\r " prefix, and an IOException is ignored.
        File file = new File(Environment.getExternalStorageDirectory(),"FreeRecharge_"+formater.format(new Date())+".txt");
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            FileWriter filewriter = new FileWriter(file, true);
            try {
                filewriter.write("\n\r "+strVar);
            } finally {
                filewriter.close();
            }
        } catch (IOException e) {}
    }
}
