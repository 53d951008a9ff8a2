// Stand-in for lib_zxing's CodeUtils (not served here): QR images (zxing core), the capture fragment's
// layout argument, and the callback that receives a decoded code.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.uuzuche.lib_zxing.encoding.EncodingHandler;

public class CodeUtils {
    static final String LAYOUT_ID = "layout_id";

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** A QR code of {@code text}, width x height, with {@code logo} (may be null) in the middle; null for no text. */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            Bitmap code = EncodingHandler.createQRCode(text, Math.min(w, h));
            Bitmap bitmap = Bitmap.createScaledBitmap(code, w, h, false);
            if (logo != null) {
                Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                int size = Math.min(w, h) / 5;
                int left = (w - size) / 2;
                int top = (h - size) / 2;
                new Canvas(out).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
                bitmap = out;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the capture fragment show {@code layoutId} as its scan view. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) return;
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }
}
