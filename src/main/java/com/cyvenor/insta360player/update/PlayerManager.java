package com.cyvenor.insta360player.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvenor.insta360player.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the result of the last version check and tells the screens about it. The check fills the
 * version fields and calls publishCheckResult from its network thread; listeners then hear of it on
 * the main thread, and a screen shows the prompt with showPrompt.
 */
public final class PlayerManager {

    private static PlayerManager instance;

    public int currentVersionCode;
    public String currentVersionName;
    public int newVersionCode;
    public String newVersionName;
    /** A forced update can't be put off: the prompt has no "later" and can't be cancelled. */
    public boolean forced;
    public String releaseNote;
    public String downloadUrl;
    /** True while a newer version is known; the screens show their new-version marks. */
    public boolean showTips;

    private final List<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addListener(PlayerStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called with the check's result on any thread. With a newer version the listeners hear
     * onStateChanged, otherwise onStateReset, both on the main thread.
     */
    public void publishCheckResult(final boolean hasNew) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showTips = hasNew;
                for (PlayerStateListener listener : listeners) {
                    if (hasNew) {
                        listener.onStateChanged();
                    } else {
                        listener.onStateReset();
                    }
                }
            }
        });
    }

    /**
     * Shows the new version's name and notes over the given screen, unless no newer version is
     * known or a prompt is already showing. "Update" opens the download address.
     */
    public void showPrompt(final Activity activity) {
        if (!showTips || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_new_version, newVersionName))
                .setMessage(releaseNote)
                .setCancelable(!forced)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        }
                    }
                });
        if (!forced) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
            }
        });
        dialog.show();
    }

    public interface PlayerStateListener {
        void onStateChanged();

        void onStateReset();
    }
}
