/*
 * Runs its own GL thread with a Looper and an offscreen EGL context, and exposes getInputSurface,
 * which is backed by a SurfaceTexture on an external OES texture. When a frame becomes available,
 * it latches the image and asks the SurfaceClient for the timestamp and gyro matrix. It then draws
 * the OES texture into an FBO through a DefaultTexRenderer and hands the FBO texture to Callbacks
 * as an ARTexture. The constructor blocks until GL setup finishes. release posts the teardown to
 * the GL thread and joins it. A SurfaceClient must be set before frames arrive, because
 * onFrameUpdated calls it without a null check.
 */
package com.melsatra.arcompose;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.nativeutils.Log;
import com.melsatra.nativeutils.NativeGlUtils;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceSpirit {
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    public static final String TAG = "SurfaceSpirit";

    private int mWidth;
    private int mHeight;
    private Surface mInputSurface;
    private Renderer mRenderer;
    private FboTarget mFboTarget;
    private Callbacks mCallbacks;
    private Handler mCallbacksHandler;
    private SurfaceClient mSurfaceClient;
    /**
     * Starts at 0. Only frames whose timestamp is strictly greater than this value are rendered,
     * after which it advances.
     */
    private long mLatestFrameTimestamp;
    private Thread mGLThread;
    private Handler mGLHandler;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private EglCore mEglCore;
    private SurfaceTexture mSurfaceTexture;
    /**
     * -1 outside the window between initGL and releaseGL.
     */
    private int mTextureId = -1;
    /**
     * Native handle of the context made current in initGL, copied into each ARTexture alongside
     * the EGL10 context.
     */
    private long mEGLContextNativeHandle;
    /**
     * Set only after the GL thread has been joined; finalize checks it to decide whether teardown
     * still needs to run.
     */
    private boolean mReleased;

    public interface Callbacks {

        /*called on the callbacks Handler thread, or on the GL thread if no Handler is given*/
        void onTextureUpdate(SurfaceSpirit surfaceSpirit, ARTexture texture);
    }

    public SurfaceSpirit(int width, int height, Callbacks callbacks, Handler callbacksHandler) {
        mWidth = width;
        mHeight = height;
        mCallbacks = callbacks;
        mCallbacksHandler = callbacksHandler;
        // Lets the constructor wait for initGL. countDown is in finally, so an exception in initGL
        // still wakes the constructor; that exception then leaves run before Looper.loop, and the
        // thread ends.
        final CountDownLatch initDone = new CountDownLatch(1);
        mGLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG, "GL thread start");
                Thread.currentThread().setName("SurfaceSpirit");
                // The Looper must be prepared before the Handler is created on it, and mGLHandler
                // is the only way release reaches this thread.
                Looper.prepare();
                mGLHandler = new Handler(Looper.myLooper());
                try {
                    initGL();
                } finally {
                    initDone.countDown();
                }
                Looper.loop();
                Log.info(TAG, "GL thread end");
            }
        });
        mGLThread.start();
        try {
            // An interrupt is only printed, so the constructor can then return before GL setup has
            // finished.
            initDone.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Teardown has to run on the GL thread, where the EGL context is current. Quitting the
        // Looper ends Looper.loop, which lets join return. On a second call, the post is dropped
        // by the quit Looper and join returns at once.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                Looper looper = Looper.myLooper();
                if(looper != null) {
                    looper.quit();
                }
            }
        });
        try {
            mGLThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Teardown runs here only if release was never called.
        if(!mReleased) {
            release();
        }
        super.finalize();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setSurfaceClient(SurfaceClient surfaceClient) {
        Log.info(TAG, "set surface client: " + surfaceClient);
        mSurfaceClient = surfaceClient;
    }

    /**
     * Frees any existing renderer and FBO before building new ones at mWidth x mHeight. A nonzero
     * init result throws. The FBO is bound before its framebuffer is set as the renderer's target.
     */
    private void recreateRenderer() {
        if(mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if(mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }
        mRenderer = new DefaultTexRenderer(TextureType.GL2_OES, mWidth, mHeight, false);
        if(mRenderer.init() != 0) {
            throw new RuntimeException("Renderer init failed");
        }
        mFboTarget = new FboTarget(mWidth, mHeight);
        mFboTarget.bind();
        mRenderer.setTargetFb(mFboTarget.getFramebuffer());
        Log.info(TAG, "renderer created");
    }

    private void initGL() {
        // The 1x1 pbuffer exists only to make the context current; frames are drawn into the FBO,
        // not into this surface.
        mEglCore = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        mEglCore.makeCurrent(mEglSurface, mEglSurface);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        // The SurfaceTexture fills this texture, so it is bound to the external target with linear
        // filtering and edge clamping.
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onFrameUpdated(surfaceTexture);
            }
        });
        mInputSurface = new Surface(mSurfaceTexture);
        // Read after makeCurrent, so it is the handle of the context created just above.
        mEGLContextNativeHandle = NativeGlUtils.getCurrentEglContextHandle();
        recreateRenderer();
    }

    /**
     * GL objects are freed while the context is still current; the EGL surface and context go
     * last.
     */
    private void releaseGL() {
        if(mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if(mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }
        if(mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
        mTextureId = -1;
        mEglCore.destroyEglSurface(mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mEglCore.release();
        mEglCore = null;
    }

    private void onFrameUpdated(SurfaceTexture surfaceTexture) {
        // Ignores callbacks from a SurfaceTexture other than the current one, for example after
        // releaseGL has set the field to null.
        if(mSurfaceTexture == surfaceTexture) {
            // Latches the newest buffer into mTextureId before the client is asked for that
            // frame's timestamp.
            mSurfaceTexture.updateTexImage();
            final SurfaceClient.ImageInfo imageInfo = mSurfaceClient.getImageInfo();

            // With latest=1000, an info with timestamp 1100 is rendered. A repeated 1000, or a
            // null info, logs a "lost" warning. A timestamp of 900 logs an error and the frame is
            // dropped.
            if(imageInfo != null && imageInfo.timestampNs != mLatestFrameTimestamp) {
                if(imageInfo.timestampNs >= mLatestFrameTimestamp) {
                    mLatestFrameTimestamp = imageInfo.timestampNs;
                    // Bound again for each frame so the draw lands in the FBO.
                    mFboTarget.bind();
                    float[] matrix = new float[16];
                    mSurfaceTexture.getTransformMatrix(matrix);

                    mRenderer.render(mTextureId, matrix, imageInfo.gyroMatrix);
                    // Blocks until the draw is done, so the FBO texture is complete before a
                    // consumer that may run on another thread reads it.
                    GLES20.glFinish();

                    // The SurfaceTexture transform was already passed to the renderer, so the
                    // output is described as a plain 2D texture with the identity matrix.
                    final ARTexture texture = new ARTexture(mFboTarget.getTexture(),
                            ARTexture.Type.GLES2_2D,
                            ARTexture.IDENTITY_MATRIX, imageInfo.gyroMatrix,
                            mEglCore.getEGLContext(), mEGLContextNativeHandle, imageInfo.timestampNs);

                    if(mCallbacksHandler != null) {
                        mCallbacksHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallbacks.onTextureUpdate(SurfaceSpirit.this, texture);
                            }
                        });
                    } else {
                        mCallbacks.onTextureUpdate(SurfaceSpirit.this, texture);
                    }
                } else {
                    Log.error(TAG, "one frame dropped, as timestamp invalid: " + imageInfo.timestampNs
                             + ", latest one: " + mLatestFrameTimestamp);
                }
            } else {
                Log.warning(TAG, "one frame lost, as handle surface texture too slow");
            }
        }
    }
}
