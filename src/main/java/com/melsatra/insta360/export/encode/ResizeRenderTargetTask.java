/*
 * Runs on the GL thread to resize a job's render target to its crop rectangle, each side first
 * rounded down to a multiple of four by the job's alignment helpers.
 */
package com.melsatra.insta360.export.encode;

import android.graphics.Rect;

public final class ResizeRenderTargetTask implements Runnable {
    public ResizeRenderTargetTask(TextureEncodeJob job, Rect cropRect) {
        super();
        this.job = job;
        this.cropRect = cropRect;
    }

    public final void run() {
        job.renderTarget.b(TextureEncodeJob.alignedWidth(cropRect));
        job.renderTarget.a(TextureEncodeJob.alignedHeight(cropRect));
        job.renderTarget.i().x();
        job.renderTarget.g();
    }

    final TextureEncodeJob job;
    final Rect cropRect;
}
