/*
 * Wraps an in-memory bitmap, resized to texture dimensions at construction, and parses an optional
 * offset string lazily on the first getTextureVO or hasOffset call, falling back to the default
 * texture.
 */
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

public class BitmapSource extends Source<Bitmap> {

    private String offsetData;

    public BitmapSource(Bitmap bitmap, String offsetData) {
        // scaleBitmap may recycle the passed bitmap, so callers must not draw it afterwards.
        data = scaleBitmap(bitmap);
        this.offsetData = offsetData;
    }

    @Override
    public FishEyeTextureVO getTextureVO() {
        if (textureVO == null) {
            if (!TextUtils.isEmpty(offsetData)) {
                updateOffset(offsetData);
            }
            // offsetFound is set only when the supplied string parsed to a texture.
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
        // Forces the lazy parse so the flag is meaningful before any getTextureVO call.
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetFound;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.BITMAP;
    }

    /**
     * offsetData stays null here, so getTextureVO always yields the default texture.
     */
    public BitmapSource(Bitmap bitmap) {
        data = scaleBitmap(bitmap);
    }
}
