/*
 * Shows one full viewport or two halves, splitting left and right when wider than tall and top and
 * bottom otherwise. Changing singleView or flipped rebuilds the rectangles from the stored size
 * and then notifies the listener. When split, getRenderMode returns 1, so the FovBase getters
 * switch to their VR values.
 */
package com.melsatra.insta360.sdk.render.layout;

import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import java.util.ArrayList;
import java.util.List;

public final class SplitLayout extends LayoutBase {

    public boolean singleView = true;

    private boolean flipped;

    public final void setSingleView(boolean singleView) {
        this.singleView = singleView;
        setOrigin(originX, originY);
        if (listener != null)
            listener.onLayoutChanged();
    }

    public final void toggleFlipped() {
        flipped = !flipped;
        setOrigin(originX, originY);
        if (listener != null)
            listener.onLayoutChanged();
    }

    @Override
    public final synchronized void setOrigin(int width, int height) {
        super.setOrigin(width, height);
        List<Rect2> rects = new ArrayList<>();
        if (singleView) {
            rects.add(new Rect2(0, 0, originX, originY));
        } else {
            if (originX > originY) {
                int half = originX / 2;
                if (!flipped) {
                    rects.add(new Rect2(0, 0, half, originY));
                    rects.add(new Rect2(half, 0, half, originY));
                } else {
                    rects.add(new Rect2(half, 0, half, originY));
                    rects.add(new Rect2(0, 0, half, originY));
                }
            } else {
                int half = originY / 2;
                // GL viewports count y from the bottom, so the unflipped order puts the upper half
                // first.
                if (!flipped) {
                    rects.add(new Rect2(0, half, originX, half));
                    rects.add(new Rect2(0, 0, originX, half));
                } else {
                    rects.add(new Rect2(0, 0, originX, half));
                    rects.add(new Rect2(0, half, originX, half));
                }
            }
        }
        this.rects = rects;
    }

    @Override
    public final void drawRect(int type, BasePanoRenderer renderer, Rect2 rect, org.b.d.a target) {
        // Tells the target whether the view is split before the viewport is set.
        target.b(!singleView);
        super.drawRect(type, renderer, rect, target);
    }

    @Override
    public final void drawScene(int type, BasePanoRenderer renderer, Rect2 rect, org.b.g.a_2 pipeline) {
        ProjectionModel scene = renderer.getScene();
        if (scene != null && scene.isStereo()) {
            // In single view, or for a type of 0, sphere.0 is shown and sphere.1 hidden; any other
            // type in split view does the reverse. Non-stereo scenes are left untouched.
            if (singleView) {
                selectFirstSphere(scene);
            } else {
                if (type == 0) {
                    selectFirstSphere(scene);
                } else {
                    if (scene.getChildByName("sphere.0") != null)
                        scene.getChildByName("sphere.0").b(false);
                    if (scene.getChildByName("sphere.1") != null)
                        scene.getChildByName("sphere.1").b(true);
                }
            }
        }
        super.drawScene(type, renderer, rect, pipeline);
    }

    private static void selectFirstSphere(ProjectionModel scene) {
        if (scene.getChildByName("sphere.0") != null)
            scene.getChildByName("sphere.0").b(true);
        if (scene.getChildByName("sphere.1") != null)
            scene.getChildByName("sphere.1").b(false);
    }

    @Override
    public final int getRenderMode() {
        return singleView ? super.getRenderMode() : 1;
    }

}
