/*
 * Video source for a path or URL. The lens texture comes from an offset set through setPath or,
 * failing that, from the file's metadata, with a default fallback. The projection comes from
 * metadata stereo labels. For http(s) URLs ending in .m3u8 the constructor starts a background
 * probe that reads the playlist and switches the type to LIVE_STREAM when the playlist is still
 * open-ended.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.utils.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoSource extends BaseSource<String> {

    /**
     * Volatile because the probe thread may change it after construction; until that thread
     * finishes, getType reports VIDEO.
     */
    protected volatile MediaType2 type = MediaType2.VIDEO;

    public VideoSource(String data) {
        this.data = data;

        if (this.data.toLowerCase().startsWith("http://") || this.data.toLowerCase().startsWith("https://")) {
            if (this.data.toLowerCase().endsWith(".m3u8")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLiveStream = VideoSource.isLiveStream(VideoSource.this.data);
                        if (isLiveStream) {
                            VideoSource.this.type = MediaType2.LIVE_STREAM;
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Takes the type as given and runs no probe.
     */
    public VideoSource(String data, MediaType2 type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public final ProjectionType getProjection() {

        // Metadata is looked up under the current type, which the probe may already have switched
        // to LIVE_STREAM.
        String strProjectionType = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), type).getProjectionType();
        String strStereoType = ARMetadataRetriever.getInstance().getARMetadata(data.toString(), type).getStereoType();

        // Both fields must be present; the stereo label then decides, and unrecognised labels
        // count as flat.
        if (TextUtils.isEmpty(strProjectionType) || TextUtils.isEmpty(strStereoType)) {

            return ProjectionType.NORMAL;

        } else if (strStereoType.equals("2D")) {
            return ProjectionType.SPHERICAL_MONO;
        } else if (strStereoType.equals("side by side")) {
            return ProjectionType.SPHERICAL_LEFT_RIGHT;
        } else if (strStereoType.equals("top and bottom")) {
            return ProjectionType.SPHERICAL_TOP_BOTTOM;
        }
        return ProjectionType.NORMAL;
    }


    @Override
    public final FishEyeTexture getTexture() {
        if (texture == null) {
            String strOffset = null;
            // An offset from setPath takes priority and skips the metadata lookup.
            if (!TextUtils.isEmpty(path)) {
                applyOffset(path);
            } else {
                strOffset = ARMetadataRetriever.getInstance().getOffset(data, type);
                Logger.info("video", "strOffset:" + strOffset);
                if (TextUtils.isEmpty(strOffset)) {
                    Logger.warn("offset", "offset is null!!!!:");
                    strOffset = null;
                } else {
                    if (isBase64(strOffset)) {
                        strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
                    }
                    if (!isOffsetData(strOffset)) {
                        Logger.warn("offset", "是offset数据:" + strOffset);
                        strOffset = null;
                    }
                }
                applyOffset(strOffset);
            }
            // The fallback keeps getTexture non-null but leaves loaded unset, so isLoaded reports
            // false.
            if (texture == null) {
                texture = defaultTexture();
            } else {
                loaded = true;
            }
        }

        return texture;
    }

    /**
     * A blocking GET with a fresh client, so it must run off the Android main thread. A successful
     * body that starts with #EXTM3U and lacks #EXT-X-ENDLIST counts as live. Any other response,
     * an exception, or running out of memory while reading the whole body gives false.
     */
    public static boolean isLiveStream(String url) {

        boolean bLive = false;

        Request request = new Request.Builder().url(url).build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            try {

            if (response.isSuccessful()) {

                String body = response.body().string();

                // a playlist without an end tag is still growing, i.e. live
                if (body.startsWith("#EXTM3U")) {
                    if (body.contains("#EXT-X-ENDLIST")) {
                        Logger.info("xym", "是点播资源");
                    } else {
                        Logger.info("xym", "是直播资源");
                        bLive = true;
                    }
                }

            }
            } finally {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }   catch (OutOfMemoryError error){
            error.printStackTrace();
        }

        return bLive;
    }

    @Override
    public final boolean isLoaded() {
        // Forces the lazy lookup so the flag shows whether a real offset was found.
        if (texture == null) {
            getTexture();
        }
        return loaded;
    }

    @Override
    public final MediaType2 getType() {
        return type;
    }
}
