// Stand-in for libarcompose's JNI helper: a window's buffer size is set by the native window, which there is none of here.
package com.melsatra.arcompose;

import android.view.Surface;

public class JniUtils {
    public static void setSurfaceBufferSize(Surface surface, int width, int height) {
    }
}
