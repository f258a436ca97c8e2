/*
 * Builds a DataSource from a location string and an optional offset string. The scheme decides how
 * the media kind is found. File-like locations use their ending extension, rtmp and rtsp count as
 * live streams, and http(s) URLs use an extension anywhere in the text. Only image, video and
 * live-stream kinds yield a source; anything else returns null.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import java.util.Locale;

public final class SourceFactory {

    public static DataSource create(String filePath, String strOffset) {
        DataSource source = null;
        MediaType2 type = MediaType2.UNKNOWN;
        if (filePath == null || filePath.length() == 0)
            return source;

        // Lowercased with a fixed locale so checks are case-insensitive on any device locale,
        // while the source still receives the original string.
        String strFilePath = filePath.toLowerCase(Locale.ROOT);
        if (strFilePath.startsWith("/") || strFilePath.startsWith("file://")) {
            //local file
            type = detectType(strFilePath);
        } else if (strFilePath.startsWith("rtmp://") || strFilePath.startsWith("rtsp://")) {
            // live stream
            type = MediaType2.LIVE_STREAM;
        } else if (strFilePath.startsWith("http://") || strFilePath.startsWith("https://")) {
            // network file: the extension may appear anywhere in the URL
            if (strFilePath.contains(".jpg") || strFilePath.contains(".jpeg") || strFilePath.contains(".png") || strFilePath.contains(".insp")) {
                // Image checks come first, so a URL containing both .mp4 and .png is classed as
                // IMAGE.
                type = MediaType2.IMAGE;
            } else if (strFilePath.contains(".mp4") || strFilePath.contains(".insv")) {
                type = MediaType2.VIDEO;
            } else if (strFilePath.contains(".m3u8")) {
                type = MediaType2.VIDEO;
            } else {
                type = MediaType2.UNKNOWN;
            }
        } else if(strFilePath.startsWith("usb://")) {
            type = detectType(strFilePath);
        } else if (filePath.startsWith("Assets://")) {
            type = detectType(strFilePath);
        } else if (filePath.startsWith("Resources://")) {
           type = detectType(strFilePath);
        }

        switch (type) {
            case IMAGE:
                source = new ImageSource(filePath);
                break;
            case VIDEO:
                source = new VideoSource(filePath);
                break;
            case LIVE_STREAM:
                // The explicit type skips the playlist probe that the one-argument VideoSource
                // constructor runs for http(s) .m3u8 URLs.
                source = new VideoSource(filePath, MediaType2.LIVE_STREAM);
                break;
            default:
                break;
        }

        // A given offset goes through setPath, which parses it now and marks the source loaded, so
        // later texture lookups skip the metadata.
        if (source != null && !TextUtils.isEmpty(strOffset)) {
            source.setPath(strOffset);
        }

        return source;
    }

    public static DataSource createTexture(int width,int height){
        return new TextureSource(width, height);
    }

    /**
     * Only the ending counts: "/a.JPG" matches once lowercased, but "/a.jpg?x=1" is UNKNOWN.
     */
    private static MediaType2 detectType(String strFilePath) {
        if (strFilePath.endsWith(".jpg") || strFilePath.endsWith(".jpeg") || strFilePath.endsWith(".png") || strFilePath.endsWith(".insp")) {
            return MediaType2.IMAGE;
        } else if (strFilePath.endsWith(".mp4") || strFilePath.endsWith(".insv")) {
            return MediaType2.VIDEO;
        } else if (strFilePath.endsWith(".m3u8")) {
            return MediaType2.VIDEO;
        } else {
            return MediaType2.UNKNOWN;
        }
    }
}
