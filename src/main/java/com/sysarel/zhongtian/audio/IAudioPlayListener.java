package com.sysarel.zhongtian.audio;

import android.net.Uri;

/**
 * Playback events of AudioPlayManager, on the main thread.
 */
public interface IAudioPlayListener {

    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
