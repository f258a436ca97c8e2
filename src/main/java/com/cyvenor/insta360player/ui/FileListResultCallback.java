package com.cyvenor.insta360player.ui;

import android.widget.Toast;

import com.melsatra.insta360.arutils.source.a;
import com.cyvenor.insta360player.R;

import java.util.ArrayList;

final class FileListResultCallback implements BaseActivity.ResultCallback {
    final BaseActivity activity;
    final ArrayList fileList;

    FileListResultCallback(BaseActivity activity, ArrayList fileList) {
        this.activity = activity;
        this.fileList = fileList;
    }

    @Override
    public final void onResult(Object object) {
        a dataSource = (a) object;
        activity.hideProgress();
        if (dataSource == null) {
            Toast.makeText(activity, R.string.playlist_activity_dont_support_this_file, Toast.LENGTH_SHORT).show();
        } else {
            String offset = dataSource.d() ? dataSource.e() : null;
            String comment = dataSource.d() ? dataSource.b("comment") : null;
            activity.startPlayer(dataSource.b().toString(), null, offset, comment, fileList, true);
        }
    }
}
