/*
 * Resolves the url into a DataSource through SourceFactory and returns it, or null when none can
 * be made. For a loaded source it also reads the metadata comment and stores it under "comment"
 * for LoadSourceResult.
 */
package com.cyvenor.insta360player.ui;

import android.util.Log;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;

final class LoadSourceTask implements BaseActivity.BackgroundTask {
    final BaseActivity activity;
    final String url;

    LoadSourceTask(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object compute() {
        DataSource dataSource = SourceFactory.create(this.url, null);
        if (dataSource != null) {
            String realUrl = dataSource.getData().toString();
            Log.i("player", "url:" + realUrl);
            if (dataSource.isLoaded()) {
                // The lookup uses the resolved address and the source's type, not the url as
                // typed.
                dataSource.setParam("comment", ARMetadataRetriever.getInstance().getComment(realUrl, dataSource.getType()));
            }
            return dataSource;
        } else {
            return null;
        }
    }
}
