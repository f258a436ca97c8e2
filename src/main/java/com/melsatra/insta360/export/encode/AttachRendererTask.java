/*
 * Attaches a pano renderer to a RenderSurface and draws its first frame, as a Runnable meant for
 * the surface's GL thread. The first run builds the EGL state once: a context created with
 * sharedContext, then either a window surface over the Android Surface or a 1x1 offscreen surface
 * when there is none. It makes that surface current and allocates an FBO of the surface size.
 * Later runs skip that setup and only swap the renderer, replaying the resume, created, changed
 * and draw calls on the context already current on that thread.
 */
package com.melsatra.insta360.export.encode;

import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.nativeutils.NativeGlUtils;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.nativeutils.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public final class AttachRendererTask implements Runnable {

    public AttachRendererTask(RenderSurface renderSurface, Insta360PanoRenderer renderer) {
        super();
        this.renderSurface = renderSurface;
        this.renderer = renderer;
    }

    public final void run() {
        renderSurface.renderer = renderer;
        // Guarded by initialized so a second attach reuses the context, surface and FBO already
        // built on this thread instead of making new ones.
        if (!renderSurface.initialized) {
            if (renderSurface.eglCore == null) {
                Log.info("RenderSurface", "create egl context");
                renderSurface.eglCore = new EglCore(renderSurface.sharedContext, false);
            }

            if (renderSurface.surface != null) {
                renderSurface.eglSurface = renderSurface.eglCore.createWindowSurface(renderSurface.surface);
                renderSurface.offscreen = false;
                Log.info("RenderSurface", "create  egl surface createWindowSurface");
            } else {
                Log.info("RenderSurface", "create  egl surface createOffscreenSurface");
                renderSurface.eglSurface = renderSurface.eglCore.createOffscreenSurface(1, 1);
                renderSurface.offscreen = true;
            }

            // Makes the new surface current on this thread before the native context handle is
            // read and the FBO is created, both of which follow this call.
            renderSurface.eglCore.makeCurrent(renderSurface.eglSurface, renderSurface.eglSurface);
            renderSurface.eglContextHandle = NativeGlUtils.getCurrentEglContextHandle();

            renderSurface.fboTarget = new FboTarget(renderSurface.width, renderSurface.height);
            renderSurface.initialized = true;
        }
        // eglGetCurrentContext returns the context current on the calling thread, so this relies
        // on running on the thread where makeCurrent ran, including on later attaches that skip
        // the setup block.
        javax.microedition.khronos.egl.EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        javax.microedition.khronos.egl.EGLContext context = egl.eglGetCurrentContext();
        renderSurface.renderer.onResume();
        renderSurface.renderer.onSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        // The renderer learns the real output size here, from the surface's width and height.
        renderSurface.renderer.onSurfaceChanged((GL10) context.getGL(), renderSurface.width, renderSurface.height);
        context.getGL();
        renderSurface.renderer.drawFrame();
    }

    final RenderSurface   renderSurface;
    final Insta360PanoRenderer   renderer;
}
