/*
 * Base class for export jobs that report their state as broadcasts scoped to the app's own
 * package, each carrying the job id. Finish, cancel and error are terminal: the first one sent
 * sets terminated under the object's lock, and later terminal sends are dropped, so a job yields
 * at most one outcome. Progress and size updates are not gated by terminated, so they can still go
 * out after the outcome, but they are skipped when no context is set.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

abstract class ExportTask2 implements CancellableTask, Runnable {
    protected boolean terminated;
    protected Context context;
    protected boolean started;

    @Override
    public void run() {
        // Subclasses call this first so that started shows the job began executing.
        started = true;
    }

    protected final void sendFinish(String id) {
        synchronized (this) {
            // Unlike the progress and size updates, terminal sends require context to be set.
            if (!(terminated)) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.FINISH");
                intent.putExtra("id", id);
                // setPackage limits delivery to receivers inside this application's package.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                terminated = true;
            }
        }
    }

    protected final void sendCancel(String id) {
        synchronized (this) {
            if (!(terminated)) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.CANCEL");
                intent.putExtra("id", id);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                terminated = true;
            }
        }
    }

    protected final void sendError(String id, int error) {
        synchronized (this) {
            if (!(terminated)) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.ERROR");
                intent.putExtra("id", id);
                intent.putExtra("error", error);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                terminated = true;
            }
        }
    }

    protected final void sendProgress(String id, float progress) {
        synchronized (this) {
            Intent intent;
            if ((context != null)) {
                intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.PROGRESS");
                intent.putExtra("id", id);
                intent.putExtra("progress", progress);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }

    protected final void sendSizeChanged(String id, String file, long fileSize) {
        synchronized (this) {
            Intent intent;
            if ((context != null)) {
                intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.SIZECHANGED");
                intent.putExtra("id", id);
                intent.putExtra("file", file);
                intent.putExtra("file_size", fileSize);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }
}
