package com.cyvenor.insta360player.ui;

import android.util.Log;

import com.melsatra.insta360.arutils.source.a;
import com.melsatra.insta360.arutils.source.g;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;

final class CommentedMediaTask implements BaseActivity.BackgroundTask {
    final BaseActivity activity;
    final String url;

    CommentedMediaTask(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object compute() {
        a dataSource = g.a(this.url, null);
        if (dataSource != null) {
            String realUrl = dataSource.b().toString();
            Log.i("player", "url:" + realUrl);
            if (dataSource.d()) {
                dataSource.a("comment", ARMetadataRetriever.getInstance().getComment(realUrl, dataSource.a()));
            }
            return dataSource;
        } else {
            return null;
        }
    }
}
