package com.melsatra.insta360.export.encode;

import android.graphics.Rect;

public final class TextureEncodeJob$1 implements Runnable {
    public TextureEncodeJob$1 (TextureEncodeJob this$0, Rect val$cropRect) {
        super();
        this.job = this$0;
        this.cropRect = val$cropRect;
    }

    /**
     * Resizes the render target to the crop rounded down to multiples of 4, using the render
     * target's own calls.
     */
    public final void run() {
        job.renderTarget.b(TextureEncodeJob.alignedWidth(cropRect));
        job.renderTarget.a(TextureEncodeJob.alignedHeight(cropRect));
        job.renderTarget.i().x();
        job.renderTarget.g();
    }

    final TextureEncodeJob job;
    final Rect cropRect;
}
