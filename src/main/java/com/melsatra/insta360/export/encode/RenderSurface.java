/*
 * Owns a dedicated looper thread that acts as the GL thread, plus the EGL, surface, FBO and
 * renderer state that the attach and release tasks fill in and clear. The constructor starts that
 * thread and blocks until its Handler exists, so work given to postToGlThread afterwards runs in
 * order on that one thread. The fields are package-private so those tasks can read and write them
 * directly.
 */
package com.melsatra.insta360.export.encode;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public final class RenderSurface {

    /**
     * Native handle of the context, read right after it is made current; zero until the first
     * attach.
     */
    long eglContextHandle;
    EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    boolean initialized = false;
    private Semaphore initSemaphore = new Semaphore(0);

    // 当前使用的渲染器
    Insta360PanoRenderer renderer;

    protected int width, height;
    FboTarget fboTarget;

    /**
     * Passed to EglCore when the context is created on first attach, so it must be set before then
     * to have any effect.
     */
    EGLContext sharedContext;

    EglCore eglCore;

    // OpenGL线程
    Thread glThread;
    public Handler handler;

    Surface surface;
    boolean offscreen;
    boolean released;

    public RenderSurface(int width, int height) {
        this.width = width;
        this.height = height;
        surface = null;
        sharedContext = EGL10.EGL_NO_CONTEXT;
        // The latch makes the constructor wait until handler is assigned on the new thread;
        // without it, an early postToGlThread could see null and drop the task.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        glThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                Thread.currentThread().setName("RenderSurface");
                Log.info("RenderSurface", "GL thread start : " + Thread.currentThread().getName());
                Looper.prepare();
                handler = new Handler(Looper.myLooper());
                countDownLatch.countDown();
                Looper.loop();
                Log.info("RenderSurface", "GL thread end");
            }
        });
        glThread.start();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one more draw of the current renderer, then glFinish blocks the GL thread until all
     * queued GL commands complete. A renderer must already be attached, since renderer is read
     * when the task runs.
     */
    public final void finishRendering() {
        postToGlThread(new Runnable() {
            @Override
            public final void run() {
                javax.microedition.khronos.egl.EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
                context.getGL();
                renderer.drawFrame();
                GLES20.glFinish();
            }
        });
    }

    /**
     * Tasks are dropped silently when the handler is null.
     */
    public final void postToGlThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
