package com.melsatra.insta360.sdk.render.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

/**
 * Touch handling of a sticker that can be dragged and pinched on the panorama.
 */
public interface TouchHandler {
    boolean handleDrag(org.b.h.a.b touchPosition);

    int handleTouchMove(MotionEvent event, ProjectionModel model, int[] viewport);

    void reset();

    boolean handleTouch(MotionEvent event);
}
