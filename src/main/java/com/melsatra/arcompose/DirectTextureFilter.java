package com.melsatra.arcompose;

/**
 * A filter that draws each frame's texture into the current framebuffer.
 */
public interface DirectTextureFilter extends BaseTextureFilter {
    int filterToCurrentFb(int texture, long timestamp);
}
