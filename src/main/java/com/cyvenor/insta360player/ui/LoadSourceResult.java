/*
 * Turns a resolved DataSource into a player launch: it hides the progress indicator, shows a short
 * toast when no source came back, and otherwise starts the player with the source's address and
 * the file list given at construction, passing true as the last flag.
 */
package com.cyvenor.insta360player.ui;

import android.widget.Toast;

import com.melsatra.insta360.arutils.source.DataSource;
import com.cyvenor.insta360player.R;

import java.util.ArrayList;

final class LoadSourceResult implements BaseActivity.ResultCallback {
    final BaseActivity activity;
    final ArrayList fileList;

    LoadSourceResult(BaseActivity activity, ArrayList fileList) {
        this.activity = activity;
        this.fileList = fileList;
    }

    @Override
    public final void onResult(Object object) {
        DataSource dataSource = (DataSource) object;
        activity.hideProgress();
        if (dataSource == null) {
            Toast.makeText(activity, R.string.playlist_activity_dont_support_this_file, Toast.LENGTH_SHORT).show();
        } else {
            // Only a loaded source supplies its path and the "comment" param that LoadSourceTask
            // stored; for any other source both stay null.
            String offset = dataSource.isLoaded() ? dataSource.getPath() : null;
            String comment = dataSource.isLoaded() ? dataSource.getParam("comment") : null;
            activity.startPlayer(dataSource.getData().toString(), null, offset, comment, fileList, true);
        }
    }
}
