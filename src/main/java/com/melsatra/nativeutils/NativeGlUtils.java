/*
 * Static wrapper for one native call returning a long; the static block loads the native library
 * before first use.
 */
package com.melsatra.nativeutils;

public class NativeGlUtils {

    /**
     * 获取当前EGLContext的native handle
     */
    public static long getCurrentEglContextHandle() {
        return nativeGetCurrentEglContextNativeHandle();
    }

    private static native long nativeGetCurrentEglContextNativeHandle();

    static {
        NativeLibsLoader2.loadNativeLibs();
    }
}
