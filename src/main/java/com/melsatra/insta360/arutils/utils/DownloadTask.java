/*
 * Pairs one Downloader.download call with a completion callback. The returned File is dropped, so
 * the callback gets no result.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

/**
 * Downloads one URL off the calling thread, then calls back.
 */
public class DownloadTask implements Runnable {
    private final Downloader downloader;
    private final Context context;
    private final String url;
    private final DownloadCallback callback;

    public DownloadTask(Downloader downloader, Context context, String url, DownloadCallback callback) {
        this.downloader = downloader;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        downloader.download(context, url);
        // Runs even when download returned null, so it marks the end of the attempt, not its
        // success.
        callback.onComplete();
    }
}
