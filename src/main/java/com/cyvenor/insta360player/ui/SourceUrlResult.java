/*
 * Starts the player from a resolved DataSource: hides the progress indicator, toasts a
 * request-failed message on null, and otherwise passes the source's address and "title" param,
 * with no path, comment or file list and false as the last flag.
 */
package com.cyvenor.insta360player.ui;

import android.widget.Toast;

import com.melsatra.insta360.arutils.source.DataSource;
import com.cyvenor.insta360player.R;

final class SourceUrlResult implements BaseActivity.ResultCallback {
    final BaseActivity activity;

    SourceUrlResult(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object) {
        DataSource dataSource = (DataSource) object;
        activity.hideProgress();
        if (dataSource == null) {
            Toast.makeText(activity, R.string.playlist_activity_request_data_failed, Toast.LENGTH_SHORT).show();
        } else {
            activity.startPlayer(dataSource.getData().toString(), dataSource.getParam("title"), null, null, null, false);
        }
    }
}
