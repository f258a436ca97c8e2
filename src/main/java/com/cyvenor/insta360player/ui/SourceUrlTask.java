/*
 * Resolves the url through SourceFactory with a null second argument and returns the result, null
 * included, with no metadata lookup.
 */
package com.cyvenor.insta360player.ui;

import com.melsatra.insta360.arutils.source.SourceFactory;

final class SourceUrlTask implements BaseActivity.BackgroundTask {
    final BaseActivity activity;
    final String url;

    SourceUrlTask(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object compute() {
        return SourceFactory.create(this.url, null);
    }
}
