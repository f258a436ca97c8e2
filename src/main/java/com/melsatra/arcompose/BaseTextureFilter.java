package com.melsatra.arcompose;

/**
 * A filter the native composer sets up on its GL thread; init returns 0 on success.
 */
public interface BaseTextureFilter {
    int init(int width, int height, TextureType textureType, int texture, boolean flip);

    void deInit();
}
