package com.cyvenor.insta360player.ui;

import com.melsatra.insta360.arutils.source.a;
import com.melsatra.insta360.arutils.source.g;

final class MediaResolveTask implements BaseActivity.BackgroundTask {
    final BaseActivity activity;
    final String url;

    MediaResolveTask(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object compute() {
        a dataSource = g.a(this.url, null);
        if (dataSource != null) {
            return dataSource;
        } else {
            return null;
        }
    }
}
