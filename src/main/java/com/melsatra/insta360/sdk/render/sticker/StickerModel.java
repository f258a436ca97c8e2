package com.melsatra.insta360.sdk.render.sticker;

import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import org.b.h.a_2;

/**
 * Contract for a sticker bound to a projection model and given pre/post matrices.
 */
public interface StickerModel {
    void bindFrame(ProjectionModel model);

    void setPreMatrix(a_2 preMatrix);

    void setPostMatrix(a_2 postMatrix);

    void b_();

    String getName();

    void e_();

    void init();

    /**
     * Rebuilds the sticker for the pre/post matrices last set.
     */
    void update();
}
