/*
 * Shared interface for the two render children, so PanoramaView can set renderer, render mode,
 * frame rate and drawing cache without knowing which one it holds.
 */
package com.melsatra.insta360.sdk.render.view;

import android.graphics.Bitmap;

public interface RenderView {

    /**
     * 设置SurfaceRenderer
     *
     * @throws IllegalStateException
     */
    void setSurfaceRenderer(org.b.f.b renderer) throws IllegalStateException;

    /**
     * 设置渲染模式: 持续渲染/按需渲染
     */
    void setRenderMode(int mode);

    /**
     * 设置帧率
     */
    void setFrameRate(double fps);

    Bitmap getDrawingCache();

    void setDrawingCacheEnabled(boolean enabled);

}
