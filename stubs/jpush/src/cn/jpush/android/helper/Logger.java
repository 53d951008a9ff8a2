// Stand-in for JPush's internal Logger (not served here): error logging to logcat.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
