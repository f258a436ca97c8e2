/*
 * Java handle for a native GL target. A constructor creates the native instance, either sharing
 * the given context handle or passing 0 when none is given. notifyFrameRender has no caller in
 * Java code here, and it forwards each reported frame and its ShadowTexture to the registered
 * callback.
 */
package com.melsatra.arplayer;

public class GlTarget {
    static {
        ARPlayer.NativeLibsLoader.load();
    }

    private boolean mReleased;
    private OnFrameRenderCallback mCallback;

    @SuppressWarnings("unused")
    private long mNativeInstance;

    public GlTarget() {
        nativeCreate(0);
    }

    public GlTarget(long sharedContext) {
        nativeCreate(sharedContext);
    }

    /**
     * The flag is set first so that finalize skips its own release of an object that was already
     * released.
     */
    public void release() {
        mReleased = true;
        nativeRelease();
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public void setOnFrameRenderCallback(OnFrameRenderCallback callback) {
        mCallback = callback;
    }

    /**
     * A callback must be registered before any frame is reported, because mCallback is used
     * without a null check.
     */
    private void notifyFrameRender(ShadowTexture texture) {
        mCallback.onFrameRender(this, texture);
    }

    public void setTextureCount(int count) {
        nativeSetTextureCount(count);
    }

    private native void nativeCreate(long sharedContext);

    private native void nativeRelease();

    private native void nativeSetTextureCount(int count);

    public interface OnFrameRenderCallback {
        void onFrameRender(GlTarget glTarget, ShadowTexture texture);
    }
}
