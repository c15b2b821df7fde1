package myapp;

import android.util.Log;

/**
 * 日志输出
 */
public class Mylog {
    /**
     * Writes msg at debug level under tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
