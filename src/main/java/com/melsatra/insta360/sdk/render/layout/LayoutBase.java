/*
 * Divides the output surface into rectangles that the renderer draws one at a time. setOrigin
 * stores the size and subclasses rebuild rects from it, drawRect sets the GL viewport, and
 * drawScene hands the pipeline to the scene root. The listener is stored for subclasses to notify.
 */
package com.melsatra.insta360.sdk.render.layout;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutBase {

    public static final class Rect2 {
        int x, y, width, height;

        boolean valid = true;

        public Rect2(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            valid = true;
        }
    }

    public interface LayoutListener {
        void onLayoutChanged();
    }

    protected int originX, originY;

    /**
     * These shift every viewport set by drawRect, while the rectangles themselves stay relative to
     * the origin.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    public List<Rect2> rects = new ArrayList<>();

    protected LayoutListener listener = null;

    public void setOrigin(int width, int height) {
        originX = width;
        originY = height;
    }

    public int getRenderMode() {
        return 0;
    }

    public final void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public void drawRect(int type, BasePanoRenderer renderer, LayoutBase.Rect2 rect, org.b.d.a target) {
        GLES20.glViewport(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
        // Only width and height reach the target; the offsets affect just the viewport.
        target.a(rect.width, rect.height);
    }

    public void drawScene(int type, BasePanoRenderer renderer, LayoutBase.Rect2 rect, org.b.g.a_2 pipeline) {
        renderer.getSceneRoot().b(pipeline);
    }
}
