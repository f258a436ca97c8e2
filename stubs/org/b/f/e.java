// Stand-in for the 3D engine org.b (not served by any registry): TextureView render surface; draws nothing, no GL thread.
package org.b.f;

import android.content.Context;
import android.view.TextureView;

public class e extends TextureView implements a {
    private final SurfaceDriver driver = new SurfaceDriver(this);

    public e(Context context) {
        super(context);
    }

    /** The EGL context is the renderer's own here; there is none to keep. */
    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void setSurfaceRenderer(b renderer) throws IllegalStateException {
        driver.setRenderer(renderer);
    }

    public void setFrameRate(double fps) {
        driver.setFrameRate(fps);
    }

    /** Frames come from the renderer at its frame rate in either mode. */
    public void setRenderMode(int mode) {
    }

    @Override
    public void requestRenderUpdate() {
        driver.requestRenderUpdate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        driver.sizeChanged(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        driver.detached();
        super.onDetachedFromWindow();
    }
}
