// Stand-in for the 3D engine org.b (not served by any registry): what a render surface calls on its renderer.
package org.b.f;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface b {
    void setRenderSurface(a surface);

    void setFrameRate(double fps);

    /** The surface was created. */
    void onSurfaceCreated(EGLConfig config, GL10 gl, int width, int height);

    /** The surface has a new size. */
    void onSurfaceChanged(GL10 gl, int width, int height);

    /** The surface was destroyed. */
    void setSurfaceTexture(SurfaceTexture surface);

    /** Draws one frame. */
    void onDrawFrame(GL10 gl);
}
