/*
 * Process-wide singleton that names each URL's cache file by the base-36 MD5 of the URL. It
 * streams the HTTP body into a sibling .part file and renames it into place, so a file under the
 * final name is always a finished download. The cache folder is picked on the first getCacheDir
 * call and reused after that. UrlUtils relies on the same naming to find a download's path without
 * a Context.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads http(s) files into a cache folder and keeps the names of the files it wrote.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    private static Downloader instance;

    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Fixed by the first getCacheDir call while null. A null Context at that moment, as UrlUtils
     * passes, selects the JVM temp dir instead of the app cache.
     */
    public File cacheDir;
    public final Collection<String> fileNames = new ArrayList<>();

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    static String fileNameOf(String url) {
        return Md5Utils.hashToBase36(url);
    }

    File getCacheDir(Context context) {
        if (cacheDir == null) {
            File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
            cacheDir = new File(base, "downloads");
        }
        // Runs on every call, so a deleted folder is created again before the file path is used.
        cacheDir.mkdirs();
        return cacheDir;
    }

    public File getFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName);
    }

    /**
     * Downloads synchronously; an earlier download of the same URL is reused. Null on failure.
     */
    public File download(Context context, String url) {
        String fileName = fileNameOf(url);
        File file = getFile(context, fileName);
        // Partial data only ever lives under the .part name, so an existing final file is taken as
        // complete and no request is made.
        if (file.exists()) {
            return file;
        }
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Integer division groups status codes: 200 and 204 give 2 and pass, while 304 gives 3
            // and is rejected.
            if (connection.getResponseCode() / 100 != 2) {
                Logger.error(TAG, "download " + url + ": " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                return null;
            }
            // fileNames is a plain ArrayList, so downloads running on different threads add to it
            // under its own lock.
            synchronized (fileNames) {
                fileNames.add(fileName);
            }
            return file;
        } catch (IOException e) {
            Logger.error(TAG, "download " + url + ": " + e);
            // Removes the partial file so the next attempt starts from empty instead of keeping
            // stale bytes.
            part.delete();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
