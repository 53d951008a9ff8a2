// Stand-in for com.sinata.download's DownloadLibrary (private library, not served here): the app-wide
// settings of the update downloader and the listener told when an APK has been downloaded.
package com.sinata.download;

import android.content.Context;

import com.sinata.download.service.ApkDownLoadListener;

public class DownloadLibrary {
    private static Context appContext;
    // Icon and activity of a download notification; this stand-in shows none.
    private static int iconRes;
    private static Class<?> launchActivity;
    private static String apkName = "update.apk";
    private static ApkDownLoadListener apkDownLoadListener;

    public static void init(Context context, int icon, Class<?> activity, String name) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        iconRes = icon;
        launchActivity = activity;
        if (name != null && !name.isEmpty()) apkName = name;
    }

    public static void setApkDownLoadListener(ApkDownLoadListener listener) {
        apkDownLoadListener = listener;
    }

    public static ApkDownLoadListener getApkDownLoadListener() {
        return apkDownLoadListener;
    }

    /** File name the APK is saved under (set by init). */
    public static String getApkName() {
        return apkName;
    }
}
