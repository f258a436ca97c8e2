/*
 * Captures the rendered panorama into a Bitmap. When run, it draws into an offscreen target sized
 * to the view divided by config.scale, reads the requested rectangle back, optionally blurs it and
 * passes it to config.callback. The layout origin, the engine size and the engine render target
 * are switched for the draw and restored afterwards to the renderer's width, height and previous
 * target, on both the success and the failure path. The offscreen target is released after the
 * callback returns.
 */
package com.melsatra.insta360.sdk.render.pano;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.effect.BitmapBlur;
import com.melsatra.insta360.sdk.render.effect.CaptureConfig;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.b.g.d.d;
import org.b.k.b;
import org.b.k.c;

public final class RenderCaptureTask extends c {
    final Insta360PanoRenderer renderer;
    final CaptureConfig config;

    public RenderCaptureTask(Insta360PanoRenderer renderer, CaptureConfig config) {
        this.renderer = renderer;
        this.config = config;
    }

    @Override
    protected final void a() {
        b target = null;
        int prevFbo = 0;
        boolean switched = false;
        try {
            // Integer division: a 1920x1080 view with scale 2 gives 960x540. A scale of 0 throws
            // ArithmeticException before any state changes, and the catch then has nothing to
            // restore.
            int targetWidth = renderer.width / config.scale;
            int targetHeight = renderer.height / config.scale;
            Log.i("devlog", "rtWidth:" + targetWidth + " rtHeight:" + targetHeight);
            target = new b(renderer.getRenderer(), "rt_capture_" + System.currentTimeMillis(), targetWidth,
                    targetHeight, 0, 0, false, false, GLES20.GL_TEXTURE_2D, config.config, org.b.g.d.a.a_2.b, org.b.g.d.a.d.a);
            target.c();
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
            // Origin and size are switched to the target here and restored to width and height after the
            // readback.
            renderer.animationView.setOrigin(targetWidth, targetHeight);
            if (renderer.animationEngine != null) {
                renderer.animationEngine.setSize(targetWidth, targetHeight);
            }

            // The int from target.j() is the framebuffer the engine draws into and the one bound
            // for readback; the engine's previous target is remembered so it can be restored.
            int fbo = target.j();
            if (renderer.animationEngine != null) {
                prevFbo = renderer.animationEngine.getRenderTarget();
                renderer.animationEngine.setRenderTarget(fbo);
                switched = true;
            }

            EGL10 egl10 = (EGL10)EGLContext.getEGL();
            EGLContext eglContext = egl10.eglGetCurrentContext();

            eglContext.getGL();
            // The scene is drawn into the offscreen target twice before reading back.
            renderer.drawFrame();

            eglContext.getGL();
            renderer.drawFrame();

            // The requested rectangle is in view coordinates and is scaled by the same factor as
            // the target.
            int x = config.x / config.scale;
            int y = config.y / config.scale;
            int width = config.width / config.scale;
            int height = config.height / config.scale;
            Log.i("devlog", "x:" + x + " y:" + y + " width:" + width + " height:" + height);
            // Converts the top-down y to a bottom-up row: targetHeight 540, y 100 and height 200
            // give 540 − 200 − 100 = 240; a negative result is clamped to 0.
            int flippedY = targetHeight - height - y;
            y = flippedY;
            if (flippedY < 0) {
                y = 0;
            }
            // The offscreen framebuffer is bound only for the readback, and then the default
            // framebuffer 0 is bound again.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
            Bitmap bitmap = org.b.n.b.a(x, y, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            if (switched) {
                renderer.animationEngine.setRenderTarget(prevFbo);
            }
            renderer.animationView.setOrigin(renderer.width, renderer.height);
            if (renderer.animationEngine != null) {
                renderer.animationEngine.setSize(renderer.width, renderer.height);
            }

            // The original bitmap is recycled only if the blur returned a different one; the
            // callback receives the blurred or the raw bitmap.
            if (config.needBlur) {
                Bitmap blurBitmap = BitmapBlur.blur(renderer.z, bitmap, config.radius);
                if (!bitmap.equals(blurBitmap)) {
                    bitmap.recycle();
                }
                bitmap = blurBitmap;
            }
            if (config.callback != null) {
                config.callback.onCapture(bitmap);
            }
            // The target is released after the callback, and nulling it keeps the catch from
            // releasing it twice.
            d.a(renderer.getRenderer());
            d.c(target.i());
            target.i().i();
            d.a(renderer.getRenderer()).d(target.i());
            target.f();
            target = null;
        } catch (Throwable thr) {
            // If the target was created, the failure path rebinds framebuffer 0, restores the
            // engine target, layout origin and engine size, and releases the target.
            thr.printStackTrace();
            if (target != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                if (switched && renderer.animationEngine != null) {
                    renderer.animationEngine.setRenderTarget(prevFbo);
                }
                renderer.animationView.setOrigin(renderer.width, renderer.height);
                if (renderer.animationEngine != null) {
                    renderer.animationEngine.setSize(renderer.width, renderer.height);
                }
                d.a(renderer.getRenderer());
                d.c(target.i());
                target.i().i();
                d.a(renderer.getRenderer()).d(target.i());
                target.f();
            }
        }
    }
}
