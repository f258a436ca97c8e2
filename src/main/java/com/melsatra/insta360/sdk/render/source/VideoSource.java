/*
 * Represents a video or stream path with an optional explicit offset string. Texture parameters
 * are built lazily: an explicit offset wins, otherwise metadata is read and decoded as in
 * ImageSource, and the Source default is the fallback. For an http .m3u8 path the one- and
 * two-argument path constructors start a background thread that may switch the type to
 * LIVE_STREAM, so getType can change after construction.
 */
package com.melsatra.insta360.sdk.render.source;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.insta360.sdk.render.util.OffsetUtils;
import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

import java.io.File;

public class VideoSource extends Source<String> {

    /**
     * volatile so the background check's write becomes visible to getType callers on other
     * threads; VIDEO is reported until that check finishes.
     */
    protected volatile SOURCE_TYPE type = SOURCE_TYPE.VIDEO;
    protected String offsetData;

    /**
     * Starts no live check, so the type stays VIDEO.
     */
    public VideoSource(File file) {
        data = file.getAbsolutePath();
    }

    public VideoSource(String path) {
        this.data = path;
        startLiveCheck();
    }

    public VideoSource(String path, SOURCE_TYPE type) {
        this.data = path;
        this.type = type;
    }

    public VideoSource(String path, String offsetData) {
        this.data = path;
        this.offsetData = offsetData;
        startLiveCheck();
    }

    public VideoSource(String path, String offsetData, SOURCE_TYPE type) {
        this.data = path;
        this.type = type;
        this.offsetData = offsetData;
    }

    private void startLiveCheck() {
        if (data.toLowerCase().startsWith("http://") && data.toLowerCase().endsWith(".m3u8")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (OffsetUtils.isLiveM3u8Source(data)) {
                        type = SOURCE_TYPE.LIVE_STREAM;
                    }
                }
            }).start();
        }
    }

    @Override
    public FishEyeTextureVO getTextureVO() {
        if (textureVO == null) {
            if (!TextUtils.isEmpty(offsetData)) {
                // An explicit offset that parses to null is not retried against metadata; the
                // default texture is used instead.
                updateOffset(offsetData);
            } else {
                updateOffset(parseOffsetMetadata(data));
            }
            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetFound = true;
            }
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetFound;
    }

    @Override
    public SOURCE_TYPE getType() {
        return type;
    }

    /**
     * Same acceptance rules as ImageSource: raw offset-shaped or empty text is returned, Base64
     * text is decoded and kept only if it is empty or offset-shaped, and anything else gives null.
     */
    private String parseOffsetMetadata(String uri) {
        String offset = OffsetUtils.getVideoMetadata(uri);
        String result = null;
        if (!TextUtils.isEmpty(offset) && !isOffsetData(offset)) {
            if (isBase64Data(offset)) {
                String decodeStr = new String(Base64.decode(offset, Base64.DEFAULT));

                if (!TextUtils.isEmpty(decodeStr) && !isOffsetData(decodeStr)) {
                    Log.w("offset", "不是offset数据:" + decodeStr);
                } else {
                    Log.w("offset", "是offset数据:" + decodeStr);
                    result = decodeStr;
                }
            } else {
                Log.w("error", "不是BASE64数据:" + offset);
            }
        } else {
            Log.w("error", "是offset数据:" + offset);
            result = offset;
        }
        return result;
    }
}
