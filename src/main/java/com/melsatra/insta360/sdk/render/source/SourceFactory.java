/*
 * Builds an ISource from a file, path, URI or bitmap. Paths are classified by scheme prefix and
 * then by file extension into image, video or live stream, and the matching source is built with
 * the original, non-lowercased path; anything unrecognised yields null. The two-argument path
 * variant applies an offset string right after construction.
 */
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;

import com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE;

import java.io.File;
import java.net.URI;
import java.util.Locale;

public class SourceFactory {

    public static ISource create(File file) {
        return createFromPath(file.getAbsolutePath());
    }

    public static ISource create(String path) {
        return createFromPath(path);
    }

    /**
     * The offset is parsed onto the source at once; when it yields a texture, later getTextureVO
     * calls return it without reading metadata.
     */
    public static ISource create(String path, String offsetData) {
        ISource source = createFromPath(path);
        if (source != null) {
            source.updateOffset(offsetData);
        }
        return source;
    }

    public static ISource create(URI uri) {
        return createFromPath(uri.getPath());
    }

    public static ISource create(Bitmap bitmap) {
        return new BitmapSource(bitmap);
    }

    public static ISource create(Bitmap bitmap, String offsetData) {
        return new BitmapSource(bitmap, offsetData);
    }

    /**
     * VIDEO goes through the constructor that may start the m3u8 live check, while LIVE_STREAM
     * sets the type directly. UNKNOWN and BITMAP match no case and return null.
     */
    private static ISource createFromPath(String path) {
        SOURCE_TYPE type = detectType(path);
        Source<String> source = null;
        switch (type) {
            case IMAGE:
                source = new ImageSource(path);
                break;
            case VIDEO:
                source = new VideoSource(path);
                break;
            case LIVE_STREAM:
                source = new VideoSource(path, SOURCE_TYPE.LIVE_STREAM);
                break;
        }
        return source;
    }

    private static SOURCE_TYPE detectType(String path) {
        SOURCE_TYPE type = SOURCE_TYPE.UNKNOWN;
        if (path == null || path.length() == 0) {
            return type;
        }
        // Locale.ROOT makes the prefix and extension checks case-insensitive without
        // locale-specific rules; only this local copy is changed.
        path = path.toLowerCase(Locale.ROOT);
        if (path.startsWith("/") || path.startsWith("file://")) {
            // 本地文件，通过文件后缀名判断是图片还是视频
            return detectTypeByExtension(path);
        } else if (path.startsWith("rtmp://") || path.startsWith("rtsp://")) {
            // rtmp or rtsp 流
            return SOURCE_TYPE.LIVE_STREAM;
        } else if (path.startsWith("http://")) {
            // 网络文件
            return detectTypeByExtension(path);
        } else if (path.startsWith("usb://")) {
            // usb
            return detectTypeByExtension(path);
        }
        return type;
    }

    /**
     * Expects lowercased input; a path ending in a query string or any other extension returns
     * UNKNOWN.
     */
    private static SOURCE_TYPE detectTypeByExtension(String path) {
        //JPG PNG Insp
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".insp")) {
            return SOURCE_TYPE.IMAGE;
        } else if (path.endsWith(".mp4") || path.endsWith(".insv")) {
            //mp4 Insv
            return SOURCE_TYPE.VIDEO;
        } else if (path.endsWith(".m3u8")) {
            //m3u8
            return SOURCE_TYPE.VIDEO;
        }
        return SOURCE_TYPE.UNKNOWN;
    }
}
