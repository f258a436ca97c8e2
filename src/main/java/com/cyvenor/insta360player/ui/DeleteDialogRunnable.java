package com.cyvenor.insta360player.ui;

import android.graphics.Bitmap;

import com.cyvenor.insta360player.R;

/**
 * Shows the delete dialog for one bitmap.
 */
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
        dialog.setCustomBitmap(bitmap);
        // The listener is set before showDialog, so neither button can fire without it.
        dialog.listener = new CustomDialogFragment.DialogListener() {
            @Override
            public final void onConfirm() {
                // Confirm runs access$5200 before dismissing. Both buttons end with dismiss
                // followed by access$5300.
                PlayerActivity.access$5200(DeleteDialogRunnable.this.activity);
                dialog.dismiss();
                PlayerActivity.access$5300(DeleteDialogRunnable.this.activity);
            }

            @Override
            public final void onCancel() {
                dialog.dismiss();
                PlayerActivity.access$5300(DeleteDialogRunnable.this.activity);
            }
        };
        dialog.showDialog(activity.getFragmentManager(), "deleteFragment", R.layout.fragment_delete_list);
    }
}
