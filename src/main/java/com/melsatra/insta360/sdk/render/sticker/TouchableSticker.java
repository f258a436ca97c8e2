/*
 * Touch contract for stickers: event handling with projection and view size, point hit-testing,
 * reset, and touch-state query.
 */
package com.melsatra.insta360.sdk.render.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

public interface TouchableSticker {
    int onTouch(MotionEvent event, ProjectionModel model, int[] viewSize);

    boolean onTouchEvent(MotionEvent event);

    boolean contains(org.b.h.a.b point);

    void reset();

    int getTouchState();
}
