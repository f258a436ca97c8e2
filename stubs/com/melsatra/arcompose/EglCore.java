// Stand-in for the EGL helper (EGL needs a GPU): keeps the context and surfaces as plain objects and draws nothing.
package com.melsatra.arcompose;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EglCore {
    private final EGLContext mSharedContext;
    private EGLContext mContext = new EGLContext() {
        @Override
        public GL getGL() {
            return null;
        }
    };
    private EGLSurface mDraw = EGL10.EGL_NO_SURFACE;

    public EglCore(EGLContext sharedContext, boolean recordable) {
        mSharedContext = sharedContext;
    }

    public EGLSurface createWindowSurface(Surface surface) {
        return new EGLSurface() {
        };
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        return new EGLSurface() {
        };
    }

    public void makeCurrent(EGLSurface draw, EGLSurface read) {
        if (mContext == null) {
            throw new IllegalStateException("egl core released");
        }
        mDraw = draw;
    }

    public boolean swapBuffers(EGLSurface surface) {
        return surface == mDraw;
    }

    public void destroyEglSurface(EGLSurface surface) {
        if (surface == mDraw) {
            mDraw = EGL10.EGL_NO_SURFACE;
        }
    }

    public void release() {
        mContext = null;
        mDraw = EGL10.EGL_NO_SURFACE;
    }

    public EGLContext getEGLContext() {
        return mContext;
    }
}
