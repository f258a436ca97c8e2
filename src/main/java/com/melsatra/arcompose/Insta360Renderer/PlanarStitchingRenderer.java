/*
 * Wraps an Insta360PanoRenderer set up with a standard field of view, a stitch-plane projection
 * and a full layout, so that a camera texture can be drawn through the Renderer interface. init
 * must run on a thread with a current EGL context. It builds and sizes the pano renderer, attaches
 * a texture source carrying the offset string, and draws one frame. setTargetFb then chooses the
 * output framebuffer, and each render call passes in the texture id and its transform and draws
 * again. After each draw, culling, depth testing and blending are switched off, and deInit tears
 * the pano renderer down.
 */
package com.melsatra.arcompose.Insta360Renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.Renderer;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.projection.StitchPlaneProjection;
import com.melsatra.insta360.sdk.render.layout.FullLayout;
import com.melsatra.insta360.sdk.render.fov.FovStandard;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.b.h.a_2;

public class PlanarStitchingRenderer implements Renderer {
    private static final String TAG = "PlanarStitchingRenderer";
    private Context mContext;
    private Insta360PanoRenderer mRenderer;
    private String mOffset;
    private int mWidth;
    private int mHeight;
    private boolean mIsOESTexture;
    private boolean mRotated;
    private boolean mInited;

    /**
     * Read column-major, these values keep u and map v to 1 - v, so v = 0.25 becomes 0.75.
     */
    private static final a_2 REVERSE_UV = new a_2(new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1});

    public PlanarStitchingRenderer(Context context, String offset, int width, int height, boolean isOESTexture, boolean isRotated) {
        mWidth = width;
        mHeight = height;
        mContext = context;
        mIsOESTexture = isOESTexture;
        mOffset = offset;
        mRotated = isRotated;
        Log.i(TAG, "mOffset:" + mOffset + " mWidth:" + mWidth + " mHeight:" + mHeight + " mRotated:" + mRotated);
    }

    /**
     * The EGL context current on the calling thread supplies the GL handle for the surface
     * callbacks, so no other context may be current here.
     */
    @Override
    public int init() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.initialize(new FovStandard(),
                null,
                new StitchPlaneProjection(mRenderer.getRenderer(), (byte) 0),
                new FullLayout());

        mRenderer.onResume();
        // The -1, -1 surface size is replaced immediately by onSurfaceChanged to the configured width and
        // height.
        mRenderer.onSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        // After this call the pano renderer's viewport matches the width and height given to the
        // constructor.
        mRenderer.onSurfaceChanged((GL10) context.getGL(), mWidth, mHeight);

        TextureSource source = (TextureSource) SourceFactory.createTexture(mWidth, mHeight);
        source.setPath(mOffset);
        source.enabled = mIsOESTexture;
        mRenderer.setSource(source);

        context.getGL();
        mRenderer.drawFrame();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        mInited = true;
        return 0;
    }

    /**
     * Teardown runs only after a successful init, and mInited is cleared at the end, so a second
     * deInit call does nothing to the renderer.
     */
    @Override
    public void deInit() {
        if (mInited && mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.setSurfaceTexture(null);
            mRenderer = null;
        }

        mContext = null;
        mInited = false;
    }

    /**
     * mRenderer is created only in init, so this must be called after init and before deInit.
     */
    @Override
    public void setTargetFb(int fb) {
        mRenderer.getAnimationEngine().setRenderTarget(fb);
        Log.i(TAG, "setTargetFb:" + fb);
    }

    /**
     * Every call draws one frame with the given texture into whatever target setTargetFb last
     * chose.
     */
    @Override
    public int render(int textureId, float[] mtx, float[] rotationMatrix) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        // A null rotation leaves in place whatever post-rotation an earlier call set.
        if (rotationMatrix != null) {
            mRenderer.getScene().setPostRotation(getMatrix(rotationMatrix));
        }

        mRenderer.getPlaybackHolder().target.setTextureId(textureId);
        // The caller's texture transform is combined with REVERSE_UV before it reaches the
        // playback target.
        mRenderer.getPlaybackHolder().target.setTransformMatrix(new a_2(mtx).d(REVERSE_UV));
        context.getGL();
        mRenderer.drawFrame();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        return 0;
    }

    /**
     * In the sign array, read column-major, -1 sits exactly where one index of the upper 3x3 is 2
     * and the other is 0 or 1, and every other entry is 1.
     */
    private static a_2 getMatrix(float[] matrixF){
        a_2 matrix = new a_2(matrixF);
        matrix.c();
        matrix.c(new a_2(new float[]{1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1}));
        return matrix;
    }
}
