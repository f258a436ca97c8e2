/*
 * Shared state and helpers for data sources: the raw data, an offset string kept in path, the
 * FishEyeTexture parsed from it, a loaded flag and a string parameter map. Subclasses fill texture
 * lazily. They fetch an offset string, Base64-decode it when needed, check it with isOffsetData,
 * install it with applyOffset and fall back to defaultTexture. setPath is the eager route: it
 * parses a non-empty offset at once and marks the source loaded.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSource<T> implements DataSource<T>, Serializable {

    protected String path;
    protected HashMap<String,String> params = new HashMap<>();
    protected boolean loaded = false;
    protected T data = null;
    protected FishEyeTexture texture = null;

    @Override
    public MediaType2 getType() {
        return null;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public FishEyeTexture getTexture() {
        return texture;
    }

    @Override
    public final String getPath() {
        return path;
    }

    /**
     * Null or empty input is ignored. Otherwise loaded becomes true even if the parse yields no
     * texture, while applyOffset leaves that flag to its caller.
     */
    @Override
    public final void setPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
            this.texture = FishEyeTexture.parse(path);
            loaded = true;
        }
    }

    /**
     * Parses the same way as setPath but leaves loaded alone, so the lazy getTexture paths set it
     * only when a texture actually resulted.
     */
    protected final void applyOffset(final String strOffset) {
        if (!TextUtils.isEmpty(strOffset)) {
            this.path = strOffset;
            this.texture = FishEyeTexture.parse(strOffset);
        }
    }

    /**
     * Fallback used by the image and video sources when no usable offset is found; they leave
     * loaded unset when they use it.
     */
    public static FishEyeTexture defaultTexture() {
        return FishEyeTexture.parse("2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440");
    }

    /**
     * Accepts only strings of at least 80 characters made of digits, underscores, dots, signs and
     * whitespace. The match must start at 0 and end at the string's length, so one stray letter
     * fails it. The 84-character default texture string passes.
     */
    public static boolean isOffsetData(String strOffset) {
        final int MIN_OFFSET_DATA_LENGTH = 80;
        if (strOffset == null || strOffset.length() < MIN_OFFSET_DATA_LENGTH) {
            return false;
        }

        Pattern p = Pattern.compile("[\\d_\\.\\-\\+\\s\\n\\t]+");
        Matcher m = p.matcher(strOffset);
        if (m.find() && m.start() == 0 && m.end() == strOffset.length()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when decoding and then re-encoding, with or without line wrapping, reproduces the input
     * exactly; a decode error is caught and gives false.
     */
    public static boolean isBase64(String offset) {
        try {
            // 解码
            byte[] decodeBytes = Base64.decode(offset, Base64.DEFAULT);
            String decodeStr = new String(decodeBytes);
            Log.i("base64", "decodeStr:"+ decodeStr);

            // 编码
            String encodeStr = new String(Base64.encode(decodeBytes, Base64.NO_WRAP));
            Log.i("base64", "encodeStr:"+ encodeStr);

            if(encodeStr.equals(offset) || new String(Base64.encode(decodeBytes, Base64.DEFAULT)).equals(offset)){
                return true;
            }
        } catch (Throwable e) {
            Log.e("base64", "e:" + e.getMessage());
        }

        return false;
    }

    @Override
    public ProjectionType getProjection() {
        return ProjectionType.NORMAL;
    }

    /**
     * Stored as the text "true"; a missing or any other value reads as false.
     */
    public final boolean isQuickResponse() {
        String param = getParam("need_quick_response");
        return param != null && param.equals("true");
    }

    public final void setQuickResponse(boolean flag) {
        setParam("need_quick_response", flag? "true" : "false");
    }

    @Override
    public final String getParam(String key) {
        return params.get(key);
    }

    @Override
    public final void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Calls the overridable getters, so printing a subclass instance can trigger its lazy texture
     * lookup.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " type:" + getType() + " data:" + getData() + " texture:" + getTexture();
    }
}
