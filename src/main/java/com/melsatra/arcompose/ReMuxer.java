/*
 * Java front end for a native remuxer that rewrites an input file to an output file with a chosen
 * format and stereo and spherical-projection metadata. Set the configuration, then either call
 * remux, which blocks, or call remuxAsync and follow it with await, progress or cancel; release
 * frees the native state. The native side reports states through onState, which calls the
 * StateCallback directly or posts it to the optional Handler.
 */
package com.melsatra.arcompose;

import android.os.Handler;

public class ReMuxer {

    /**
     * State codes: Eos 0, Error 1 and Canceled 2 are assigned in the static block below, while
     * Working 3 and Idle 4 are constants.
     */
    public static int StateEos;
    public static int StateError;
    public static int StateCanceled;
    public final static int StateWorking = 3;
    public final static int StateIdle = 4;
    /**
     * These strings are passed unchanged to setOutputStereoType and setOutputSphericalProjection.
     */
    public final static String SPHERICAL_PROJECTION_TYPE_LEFT_RIGHT = "left-right";
    public final static String SPHERICAL_PROJECTION_TYPE_TOP_BOTTOM = "top-bottom";
    public final static String STEREO_TYPE_EQUIRECTANGULAR = "equirectangular";
    public final static String SPHERICAL_PROJECTION_TYPE_MONO = "mono";

    static {
        StateEos = 0;
        StateError = 1;
        StateCanceled = 2;
    }

    private StateCallback mStateCallback;
    private Handler mStateCallbackHandler;
    private long mNativeInstance;
    private boolean mReleased;

    static {
        // Loads the libraries once for the class, so native calls from the constructor onward can
        // be resolved.
        NativeLibsLoader.load();
    }

    public ReMuxer() {
        nativeCreate();
    }

    public void setInputFile(final String inputFile) {
        nativeSetInputFile(inputFile);
    }

    public void setOutputFile(final String outputFile) {
        nativeSetOutputFile(outputFile);
    }

    public void setOutputFormat(final String format) {
        nativeSetOutputFormat(format);
    }

    public void setOutputStereoType(final String type) {
        nativeSetOutputStereoType(type);
    }

    public void setOutputSphericalProjection(final String projection) {
        nativeSetOutputSphericalProjection(projection);
    }

    public void setStateCallback(final StateCallback cb) {
        mStateCallback = cb;
    }

    public void setStateCallbackHandler(final Handler handler) {
        mStateCallbackHandler = handler;
    }

    public int remuxAsync() {
        return nativeRemuxAsync();
    }

    public int remux() {
        return nativeRemux();
    }

    /**
     * nativeWait fills the state and errorCode fields of a fresh WaitResult, waiting at most
     * timeoutMs milliseconds.
     */
    public WaitResult await(final int timeoutMs) {
        final WaitResult result = new WaitResult();
        nativeWait(timeoutMs, result);
        return result;
    }

    public double progress() {
        return nativeProgress();
    }

    public void cancel() {
        nativeCancel();
    }

    /**
     * Repeat calls do nothing because mReleased is set after the first nativeRelease; finalize
     * uses the same guard.
     */
    public void release() {
        if (!mReleased) {
            nativeRelease();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * With no handler, the callback runs on whatever thread invokes onState. With a handler,
     * mStateCallback is read again when the Runnable runs, so clearing it before then suppresses
     * the event.
     */
    private void onState(final int state, final int data1, final int data2) {
        if (mStateCallback != null) {
            if (mStateCallbackHandler == null) {
                mStateCallback.onState(state, data1, data2);
            } else {
                mStateCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final StateCallback cb = mStateCallback;
                        if (cb != null) {
                            cb.onState(state, data1, data2);
                        }
                    }
                });
            }
        }
    }

    private native void nativeCreate();
    private native void nativeSetInputFile(String inputFile);
    private native void nativeSetOutputFile(String outputFile);
    private native void nativeSetOutputFormat(String format);
    private native void nativeSetOutputStereoType(String type);
    private native void nativeSetOutputSphericalProjection(String projection);
    private native int nativeRemuxAsync();
    private native int nativeRemux();
    private native double nativeProgress();
    private native void nativeWait(int timeoutMs, WaitResult r);
    private native void nativeCancel();
    private native void nativeRelease();

    public interface StateCallback {
        void onState(int state, int data1, int data2);
    }

    /**
     * A non-static inner class, so each instance is tied to a ReMuxer; await creates one per call
     * for nativeWait to fill.
     */
    public class WaitResult {
        public int state;
        public int errorCode;
    }
}
