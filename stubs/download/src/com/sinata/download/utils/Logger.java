// Stand-in for com.sinata.download's Logger (private library, not served here): error log lines.
package com.sinata.download.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
