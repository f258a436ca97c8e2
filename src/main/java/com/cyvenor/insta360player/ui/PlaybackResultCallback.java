package com.cyvenor.insta360player.ui;

import android.widget.Toast;

import com.melsatra.insta360.arutils.source.a;
import com.cyvenor.insta360player.R;

final class PlaybackResultCallback implements BaseActivity.ResultCallback {
    final BaseActivity activity;

    PlaybackResultCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object) {
        a dataSource = (a) object;
        activity.hideProgress();
        if (dataSource == null) {
            Toast.makeText(activity, R.string.playlist_activity_request_data_failed, Toast.LENGTH_SHORT).show();
        } else {
            activity.startPlayer(dataSource.b().toString(), dataSource.b("title"), null, null, null, false);
        }
    }
}
