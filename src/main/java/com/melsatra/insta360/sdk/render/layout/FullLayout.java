/*
 * A single viewport covering the whole surface: each setOrigin replaces rects with one rectangle
 * of that size, and the render mode stays 0.
 */
package com.melsatra.insta360.sdk.render.layout;

import java.util.ArrayList;
import java.util.List;

public final class FullLayout extends LayoutBase {

    @Override
    public final void setOrigin(int width, int height) {
        super.setOrigin(width, height);
        List<Rect2> rects = new ArrayList<>();
        rects.add(new Rect2(0, 0, originX, originY));
        this.rects = rects;
    }

    @Override
    public final int getRenderMode() {
        return super.getRenderMode();
    }

}
