package com.melsatra.arthumbnail;

public class Thumbnail {

    static {
        // Loads once at class init, arffmpeg before arthumbnail; a missing library throws
        // UnsatisfiedLinkError.
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arthumbnail");
    }

    /**
     * 生成缩略图
     * @param srcPath：源文件路径
     * @param dstPath：缩略图保存路径
     * @param sampling：缩小采样因子
     * @return native 层返回码
     */
    public static int convert(String srcPath, String dstPath, int sampling) {
        return nativeConvert(srcPath, dstPath, sampling);
    }

    private static native int nativeConvert(String srcPath, String dstPath, int sampling);

}
