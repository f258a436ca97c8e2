package com.melsatra.insta360.arutils.utils;

import java.io.File;

/**
 * Where the Downloader keeps the file of an http(s) URL.
 */
public class UrlUtils {

    public static String toLocalPath(String url) {
        Downloader downloader = Downloader.getInstance();
        return new File(downloader.getCacheDir(null), Downloader.fileNameOf(url)).getAbsolutePath();
    }
}
