/*
 * Holds a native texture handle together with its width, height and two timestamps.
 * createShadowTexture fills every field from its arguments, and the Java side only reads them
 * afterwards. acquire and both release paths delegate to native code, and finalize falls back to
 * directRelease if neither release path ran.
 */
package com.melsatra.arplayer;

import com.melsatra.nativeutils.Log;

public class ShadowTexture {
    private static final String TAG = "ShadowTexture";

    public static final long INVALID_TIMESTAMP = Long.MIN_VALUE;

    private int mWidth;
    private int mHeight;
    private long mOriginPts;
    private long mFirstPts;
    private long mNativeInstance;
    private boolean mReleased;

    private native int nativeAcquire();

    private native void nativeInsertGlSyncAndRelease();

    private native void nativeDirectRelease();

    public int acquire() {
        return nativeAcquire();
    }

    public void insertGlSyncAndRelease() {
        // The flag is set before the native call so that finalize does not release the texture a
        // second time; directRelease does the same.
        mReleased = true;
        nativeInsertGlSyncAndRelease();
    }

    public void directRelease() {
        mReleased = true;
        nativeDirectRelease();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getOriginPts() {
        return mOriginPts;
    }

    public long getFirstPts() {
        return mFirstPts;
    }

    private static ShadowTexture createShadowTexture(long nativeInstance, int width, int height, long originPts, long firstPts) {
        ShadowTexture shadowTexture = new ShadowTexture();
        shadowTexture.mNativeInstance = nativeInstance;
        shadowTexture.mWidth = width;
        shadowTexture.mHeight = height;
        shadowTexture.mOriginPts = originPts;
        shadowTexture.mFirstPts = firstPts;
        return shadowTexture;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.info(TAG, "finalizing... ShadowTexture release!");
            directRelease();
        }
        super.finalize();
    }

    @Override
    public String toString() {
        // Lists the dimensions and both timestamps for logging and leaves out the native handle.
        return "mWidth=" + mWidth + ", mHeight=" + mHeight
                + ", mOriginPts=" + mOriginPts + ", mFirstPts=" + mFirstPts;
    }
}
