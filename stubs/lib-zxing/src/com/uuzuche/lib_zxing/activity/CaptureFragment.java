// Stand-in for lib_zxing's CaptureFragment (not served here; an androidx Fragment). No camera: the host
// hands it what the camera would see (handCode / handBitmap), decoded with zxing core.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.encoding.EncodingHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * Calls the AnalyzeCallback as a real scan does. After one result it takes no more until the app sends
 * R.id.restart_preview to getHandler(), as after a real scan.
 */
public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean scanning = true;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if ("restart_preview".equals(idName(msg.what))) scanning = true;
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** Takes R.id.restart_preview messages: the scan view accepts a code again. */
    public Handler getHandler() {
        return handler;
    }

    private String idName(int id) {
        try {
            return getContext() == null ? null : getContext().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() != null ? getArguments().getInt(CodeUtils.LAYOUT_ID) : 0;
        if (layoutId != 0) return inflater.inflate(layoutId, container, false);
        TextView preview = new TextView(inflater.getContext());
        preview.setText("相机预览");
        preview.setGravity(Gravity.CENTER);
        return preview;
    }

    /** Back on screen (e.g. after a result screen on top closed): the preview restarts, as the camera reopens. */
    @Override
    public void onResume() {
        super.onResume();
        scanning = true;
    }

    /** True while the scan view would accept a code (not yet scanned, or restarted). */
    public boolean isScanning() {
        return scanning;
    }

    /** Host side: the camera sees a QR code of {@code text}. Returns false if nothing was scanning. */
    public boolean handCode(String text) {
        Bitmap image = null;
        try {
            image = EncodingHandler.createQRCode(text, 400);
        } catch (Exception ignored) {
            // no code to show (e.g. empty text): the decode below fails
        }
        return handBitmap(image);
    }

    /** Host side: the camera sees {@code image}; it is decoded with zxing. Returns false if nothing was scanning. */
    public boolean handBitmap(Bitmap image) {
        if (!scanning || analyzeCallback == null) return false;
        scanning = false;
        final String text = decode(image);
        final CodeUtils.AnalyzeCallback callback = analyzeCallback;
        Runnable deliver = () -> {
            if (text == null) callback.onAnalyzeFailed();
            else callback.onAnalyzeSuccess(image, text);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
        else handler.post(deliver);
        return true;
    }

    /** The text of the barcode in {@code image}, or null when none is found. */
    static String decode(Bitmap image) {
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
