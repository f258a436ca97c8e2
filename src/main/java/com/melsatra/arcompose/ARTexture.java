/*
 * Carries one frame between GL stages: the texture id and kind, its texture transform and gyro
 * rotation, the EGL context as a Java object and as a native handle, and a timestamp in
 * nanoseconds. The fields are final, but the matrix arrays are stored as passed, without a copy.
 */
package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A texture handed from one GL stage to the next, with the EGL context it lives in.
 */
public class ARTexture {
    public enum Type {
        GLES2_OES, GLES2_2D
    }

    /**
     * A 4x4 identity for callers that have no transform; the array is public and writable, so a
     * change to it would reach every user.
     */
    public static final float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public final int textureId;
    public final Type type;
    public final float[] matrix;
    public final float[] gyroMatrix;
    public final EGLContext eglContext;
    public final long nativeEglContext;
    public final long timestampNsSysClock;

    public ARTexture(int textureId, Type type, float[] matrix, float[] gyroMatrix, EGLContext eglContext,
                     long nativeEglContext, long timestampNsSysClock) {
        this.textureId = textureId;
        this.type = type;
        this.matrix = matrix;
        this.gyroMatrix = gyroMatrix;
        this.eglContext = eglContext;
        this.nativeEglContext = nativeEglContext;
        this.timestampNsSysClock = timestampNsSysClock;
    }
}
