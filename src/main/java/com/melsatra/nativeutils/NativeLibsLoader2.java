/*
 * Calls System.loadLibrary for native_utils until one call succeeds; the lock makes concurrent
 * callers wait, and later calls only check the flag.
 */
package com.melsatra.nativeutils;

public final class NativeLibsLoader2 {

    private static final Object lock = new Object();
    private static boolean loaded;

    /**
     * 加载NativeLibs
     */
    public static void loadNativeLibs() {
        synchronized (lock) {
            if (!loaded) {
                android.util.Log.i("NativeLibsLoader", "load arcompose native libs");
                System.loadLibrary("native_utils");
                // Set only after loadLibrary returns, so a failed load throws and is retried on
                // the next call.
                loaded = true;
                android.util.Log.i("NativeLibsLoader", "arcompose native libs loaded");
            }
        }
    }

}
