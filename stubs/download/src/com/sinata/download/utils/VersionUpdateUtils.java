// Stand-in for com.sinata.download's VersionUpdateUtils (private library, not served here): downloads the
// new APK over HTTP into the app's files dir, then tells DownloadLibrary's ApkDownLoadListener.
package com.sinata.download.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sinata.download.DownloadLibrary;
import com.sinata.download.service.ApkDownLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateUtils {
    private final Context context;
    private final boolean force;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** {@code force}: a forced update, whose progress dialog can't be cancelled; {@code extra} is not used. */
    public VersionUpdateUtils(Context context, boolean force, Object extra) {
        this.context = context;
        this.force = force;
    }

    /** Downloads in the background. */
    public void updateVersion(String url) {
        download(url, null);
    }

    /** Downloads with a dialog showing the progress. */
    public void updateVersionDialog(String url) {
        AlertDialog dialog = null;
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle("版本更新")
                    .setMessage("正在下载...")
                    .setCancelable(!force)
                    .create();
            dialog.show();
        }
        download(url, dialog);
    }

    private File target() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getCacheDir();
        return new File(dir, DownloadLibrary.getApkName());
    }

    private void download(final String url, final AlertDialog dialog) {
        final File file = target();
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() / 100 != 2) throw new Exception("HTTP " + conn.getResponseCode());
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (dialog != null && percent != shown) {
                            shown = percent;
                            main.post(() -> dialog.setMessage("正在下载 " + percent + "%"));
                        }
                    }
                }
                if (file.exists() && !file.delete()) throw new Exception("cannot replace " + file);
                if (!part.renameTo(file)) throw new Exception("cannot write " + file);
                main.post(() -> {
                    if (dialog != null) dialog.dismiss();
                    ApkDownLoadListener listener = DownloadLibrary.getApkDownLoadListener();
                    if (listener != null) listener.downLoadSuccess(file.getAbsolutePath());
                });
            } catch (Exception e) {
                part.delete();
                Logger.e("VersionUpdateUtils", "download failed: " + e);
                main.post(() -> {
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                });
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "apk-download").start();
    }
}
