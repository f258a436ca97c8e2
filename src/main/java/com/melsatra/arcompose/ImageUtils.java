/*
 * Thin static wrappers that forward JPEG compression, panorama metadata writing and checking, and
 * image info reads to native methods; the static block loads the native libraries before any of
 * them can be called.
 */
package com.melsatra.arcompose;

import java.nio.ByteBuffer;

public class ImageUtils {

    static {
        // Runs once when the class is initialized, so the native libraries are loaded before the
        // first wrapper call.
        NativeLibsLoader.load();
    }

    public static int compressToJpeg(ByteBuffer argbData, int width, int height, int quality, String outFilePath) {
        return nativeCompressToJpeg(argbData, width, height, quality, outFilePath);
    }

    public static int writePanoInfo(String imagePath) {
        return nativeWritePanoInfo(imagePath);
    }

    public static boolean isPanoramaImage(String imagePath) {
        return nativeIsPanoramaImage(imagePath);
    }

    public static int readImageInfo(String imagePath, Info outInfo) {
        return nativeReadImageInfo(imagePath, outInfo);
    }

    public static class Info {
        int width;
        int height;
        int pixFmt;
        int format;
        boolean isLocalFile;
    }

    private static native int nativeCompressToJpeg(ByteBuffer argbData, int width, int height, int quality, String outFilePath);
    private static native boolean nativeIsPanoramaImage(String imagePath);
    private static native int nativeWritePanoInfo(String imagePath);
    private static native int nativeReadImageInfo(String imagePath, Info outInfo);
}
