/*
 * Runs a projection switch on its own thread after the first scene build: it blocks on the
 * renderer's loadSemaphore, which setSource releases once the scene exists, then calls
 * switchProjection with destroyPrevious false so the previous model is kept.
 */
package com.melsatra.insta360.sdk.render.pano;

import com.melsatra.insta360.arutils.utils.DownloadCallback;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

final class ReplaceModelTask implements Runnable {
    final Insta360PanoRenderer renderer;
    final ProjectionModel model;
    final DownloadCallback callback;
    final boolean destroyPrevious;

    ReplaceModelTask(Insta360PanoRenderer renderer, ProjectionModel model, DownloadCallback callback) {
        this.renderer = renderer;
        this.model = model;
        this.callback = callback;
        this.destroyPrevious = false;
    }

    @Override
    public final void run() {
        try {
            renderer.loadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        renderer.switchProjection(model, callback, destroyPrevious);
    }
}
