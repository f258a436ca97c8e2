/*
 * Runnable that builds a CustomDialogFragment holding the given bitmap when run, connects its two
 * buttons back to the PlayerActivity, and shows it with the fragment_delete_list layout under the
 * tag "deleteFragment".
 */
package com.cyvenor.insta360player.ui;

import android.graphics.Bitmap;

import com.cyvenor.insta360player.R;

final class DeleteDialogRunnable implements Runnable {
    final PlayerActivity activity;
    final Bitmap bitmap;

    DeleteDialogRunnable(PlayerActivity playerActivity, Bitmap bitmap) {
        this.activity = playerActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        // The bitmap is set before showDialog, so it is already in place when the dialog is
        // displayed.
        dialog.setCustomBitmap(bitmap);
        // The anonymous listener reaches the activity through DeleteDialogRunnable.this and
        // dismisses the dialog through the captured final local.
        dialog.listener = new CustomDialogFragment.DialogListener() {
            @Override
            public final void onConfirm() {
                // Confirm deletes before dismissing. Both buttons end with dismiss followed by
                // restoreOrientation.
                DeleteDialogRunnable.this.activity.deleteCurrentFile();
                dialog.dismiss();
                DeleteDialogRunnable.this.activity.restoreOrientation();
            }

            @Override
            public final void onCancel() {
                dialog.dismiss();
                DeleteDialogRunnable.this.activity.restoreOrientation();
            }
        };
        dialog.showDialog(activity.getFragmentManager(), "deleteFragment", R.layout.fragment_delete_list);
    }
}
