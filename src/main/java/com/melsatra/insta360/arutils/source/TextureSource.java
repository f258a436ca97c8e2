/*
 * Source with no media location, only a width and height; its data is always -1 and its type
 * TEXTURE. The lens texture comes only from an offset given through setPath, with no default
 * fallback. So getTexture returns null and isLoaded false when no offset was set.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;

public final class TextureSource extends BaseSource {

    public boolean enabled;
    public int width;
    public int height;

    @Override
    public final Object getData() {
        return -1;
    }

    public TextureSource(int width, int height){
        this.width = width;
        this.height = height;
    }

    @Override
    public final MediaType2 getType() {
        return MediaType2.TEXTURE;
    }

    @Override
    public final boolean isLoaded() {
        if (texture == null) {
            getTexture();
        }
        return loaded;
    }

    @Override
    public final FishEyeTexture getTexture() {
        if (texture == null) {
            if (!TextUtils.isEmpty(path)) {
                applyOffset(path);
            }
            if (texture != null) {
                loaded = true;
            }
        }
        return texture;
    }

}
