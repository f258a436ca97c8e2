// Robolectric shadow of the native method of com.melsatra.nativeutils.NativeGlUtils (libnative_utils).
package com.melsatra.nativeutils;

import android.opengl.EGL14;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGlUtils.class)
public class ShadowNativeGlUtils {

    /** the handle of the thread's current EGL context, 0 when there is none */
    @Implementation
    protected static long nativeGetCurrentEglContextNativeHandle() {
        try {
            return EGL14.eglGetCurrentContext().getNativeHandle();
        } catch (Throwable noEgl) {
            return 0;
        }
    }
}
