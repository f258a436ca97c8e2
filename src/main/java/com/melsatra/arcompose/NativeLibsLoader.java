/*
 * Loads the arcompose native libraries in a fixed order, once per process, under a lock so
 * concurrent callers wait for a single load. If any loadLibrary call throws, mLoaded stays false
 * and the next call starts again from the first library.
 */
package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

public class NativeLibsLoader {

    private static final String TAG = "NativeLibsLoader";
    /**
     * Guarded by mSyncObject; true only after every library has loaded.
     */
    private static boolean mLoaded;
    private static final Object mSyncObject = new Object();

    public static void load() {
        synchronized (mSyncObject) {
            if (!mLoaded) {
                Log.info(TAG, "load arcompose native libs");
                System.loadLibrary("c++_shared");
                System.loadLibrary("native_utils");
                System.loadLibrary("event");
                System.loadLibrary("apeg");
                System.loadLibrary("turbojpeg");
                System.loadLibrary("arypto");
                System.loadLibrary("asl");
                System.loadLibrary("yuv");
                System.loadLibrary("arffmpeg");
                System.loadLibrary("arcompose");
                mLoaded = true;
                Log.info(TAG, "arcompose native libs loaded");
            }
        }
    }
}
