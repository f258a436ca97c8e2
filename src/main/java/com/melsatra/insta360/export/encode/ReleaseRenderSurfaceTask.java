/*
 * Tears down everything a RenderSurface holds, in order: renderer, Android Surface, EGL surface,
 * EGL core and FBO. Each field is reset after release so a repeated run skips what is already
 * gone. It then quits the calling thread's looper and, when called from another thread, waits for
 * the GL thread to end before setting released.
 */
package com.melsatra.insta360.export.encode;

import javax.microedition.khronos.egl.EGL10;

public final class ReleaseRenderSurfaceTask implements Runnable {

    public ReleaseRenderSurfaceTask(RenderSurface renderSurface) {
        super();
        this.renderSurface = renderSurface;
    }

    public final void run() {
        if (renderSurface.renderer != null) {
            renderSurface.renderer.onPause();
            renderSurface.renderer.onDestroy();
            renderSurface.renderer.setSurfaceTexture(null);
            renderSurface.renderer = null;
        }

        if (renderSurface.surface != null) {
            renderSurface.surface.release();
            renderSurface.surface = null;
        }

        // Compared against EGL_NO_SURFACE rather than null, because that constant is both the
        // field's initial value and its reset value.
        if (renderSurface.eglSurface != EGL10.EGL_NO_SURFACE) {
            renderSurface.eglCore.destroyEglSurface(renderSurface.eglSurface);
            renderSurface.eglSurface = EGL10.EGL_NO_SURFACE;
        }

        if (renderSurface.eglCore != null) {
            renderSurface.eglCore.release();
            renderSurface.eglCore = null;
        }
        if (renderSurface.fboTarget != null) {
            renderSurface.fboTarget.release();
            renderSurface.fboTarget = null;
        }

        // When this runs as a message on the GL thread, quitting its looper lets Looper.loop
        // return after this message, so the thread ends.
        android.os.Looper looper = android.os.Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }

        // Posted to the GL thread itself (as TemplateTask does), there is nothing to wait for.
        try {
            if (Thread.currentThread() != renderSurface.glThread) {
                renderSurface.glThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        renderSurface.released = true;
    }

    final RenderSurface   renderSurface;
}
