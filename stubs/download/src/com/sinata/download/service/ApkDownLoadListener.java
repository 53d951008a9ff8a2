// Stand-in for com.sinata.download's ApkDownLoadListener (private library, not served here): told the local path of a downloaded APK.
package com.sinata.download.service;

public interface ApkDownLoadListener {
    void downLoadSuccess(String path);
}
