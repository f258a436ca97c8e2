// Stand-in for the 3D engine org.b (not served by any registry): drives a renderer from a view's size and attachment, no GL thread.
package org.b.f;

import android.graphics.SurfaceTexture;
import android.view.View;

final class SurfaceDriver {
    private final View view;
    private b renderer;
    private double frameRate = 60;
    private boolean created;

    /** view is the render surface itself (an org.b.f.a). */
    SurfaceDriver(View view) {
        this.view = view;
    }

    void setRenderer(b renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("A renderer has already been set for this view.");
        }
        this.renderer = renderer;
        renderer.setRenderSurface((a) view);
        renderer.setFrameRate(frameRate);
        sizeChanged(view.getWidth(), view.getHeight());
    }

    void setFrameRate(double fps) {
        frameRate = fps;
        if (renderer != null) {
            renderer.setFrameRate(fps);
        }
    }

    /** Creates the surface on the first size, then tells the renderer each size. */
    void sizeChanged(int width, int height) {
        if (renderer == null || width <= 0 || height <= 0) {
            return;
        }
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(null, null, width, height);
        }
        renderer.onSurfaceChanged(null, width, height);
    }

    void detached() {
        if (created) {
            created = false;
            renderer.setSurfaceTexture((SurfaceTexture) null);
        }
    }

    void requestRenderUpdate() {
        if (created) {
            renderer.onDrawFrame(null);
        }
    }
}
