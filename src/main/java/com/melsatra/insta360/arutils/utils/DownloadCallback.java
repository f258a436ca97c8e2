/*
 * Notified by DownloadTask once a download attempt has finished.
 */
package com.melsatra.insta360.arutils.utils;

public interface DownloadCallback {
    void onComplete();
}
