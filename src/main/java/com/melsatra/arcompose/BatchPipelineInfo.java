/*
 * Keeps the batch pipeline's input texture size and kind, the id of the framebuffer that filters
 * render into, and whether the rendered result needs reversing; every field is fixed when the
 * object is constructed.
 */
package com.melsatra.arcompose;

/**
 * The batch worker's GL pipeline as the native side set it up.
 */
public class BatchPipelineInfo {
    public final int textureWidth;
    public final int textureHeight;
    public final boolean isOesTexture;
    public final int filterRenderFBO;
    public final boolean renderResultNeedReverse;

    public BatchPipelineInfo(int textureWidth, int textureHeight, boolean isOesTexture, int filterRenderFBO,
                             boolean renderResultNeedReverse) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.isOesTexture = isOesTexture;
        this.filterRenderFBO = filterRenderFBO;
        this.renderResultNeedReverse = renderResultNeedReverse;
    }
}
