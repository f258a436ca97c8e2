/*
 * Writes panorama metadata into the image file at the given path through a native call. Throws
 * RuntimeException when ARCompose.isAvailable() returns false, and IOException when the native
 * result is non-zero.
 */
package com.melsatra.arcompose;

import java.io.IOException;

public class PanoInfo {

    static {
        NativeLibsLoader.load();
    }

    public static void writeImagePanoramaInfo(String path) throws IOException {
        if (!ARCompose.isAvailable()) {
            throw new RuntimeException("arcompose native libs load not success, writeImagePanoramaInfo not support");
        }

        int res = nativeWriteImagePanoramaInfo(path);
        if (res != 0) {
            throw new IOException("write panorama info result: " + res);
        }
    }

    private static native int nativeWriteImagePanoramaInfo(String path);
}
