// Stand-in for com.ajb.opendoor's UnlockHelper (vendor Bluetooth door SDK, not served here). There is no
// door to talk to: unLock reports 1 (opened) for a non-empty code and 0 (bad code) otherwise, on the main thread;
// a test sets doorAnswer to play what a real door reports instead (2 expired, 5/8 no door found, 6 timeout, 7 link lost).
package com.ajb.opendoor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnlockHelper {
    public interface OnUnlockListener {
        void onUnlockResult(int result);
    }

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnUnlockListener listener;
    private boolean released;
    /** What the door reports to the next unLock (test hook); null = 1 for a non-empty code, else 0. */
    public static Integer doorAnswer;

    public UnlockHelper(Activity activity) {
        this.activity = activity;
    }

    /** True when the device has a Bluetooth adapter and it is on. */
    public boolean init() {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        released = false;
        return adapter != null && adapter.isEnabled();
    }

    /** Nothing to scan for here; unLock answers at once. */
    public void startBleScan() {
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    /** Reports 1 when a non-empty code is given, else 0 (or the doorAnswer a test set). */
    public void unLock(String[] codes) {
        boolean hasCode = false;
        if (codes != null) {
            for (String code : codes) hasCode |= code != null && !code.trim().isEmpty();
        }
        final int result = doorAnswer != null ? doorAnswer : hasCode ? 1 : 0;
        doorAnswer = null;
        main.post(() -> {
            if (!released && listener != null) listener.onUnlockResult(result);
        });
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
    }
}
