package com.melsatra.arcompose;

/**
 * Draws a texture into the target framebuffer. init and render return 0 on success.
 */
public interface Renderer {
    int init();

    void deInit();

    void setTargetFb(int framebuffer);

    int render(int texture, float[] textureMatrix, float[] rotationMatrix);
}
