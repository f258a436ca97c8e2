/*
 * Base for projections that hold float width and height, a camera from SolverFactory, and a
 * StickerManager bound to this projection. Each rotation setter first stores the matrix through
 * ProjectionModel. It then walks the children of the last sceneNodes entry. For every child that
 * is a StickerModel it sets the matching pre or post matrix and calls update, so stickers follow
 * the projection's rotations.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.sdk.render.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.sticker.StickerModel;
import com.melsatra.insta360.sdk.render.effect.SolverFactory;

import org.b.c_2;

public abstract class AbstractProjection extends ProjectionModel {

    protected float height = 0;
    protected float width = 0;
    private StickerManager state;

    /**
     * Fixes height at 2 and width at height * 2 = 4, so the solver is created with 4 and 2.
     */
    public AbstractProjection(String camera) {
        height = 2;
        width = height * 2;
        super.camera = SolverFactory.createSolver(camera, (int) width, (int) height);
        state = new StickerManager(this);
    }

    /**
     * Width is always 4 and the given height is stored, but the solver gets the literal 4 and pano
     * as its size arguments, not these fields.
     */
    public AbstractProjection(String cameraName, float height, int pano) {
        width = 2 * 2;
        this.height = height;

        super.camera = SolverFactory.createSolver(cameraName, 4, pano);
        state = new StickerManager(this);
    }

    @Override
    public void setPostRotation(org.b.h.a_2 rotation) {
        super.setPostRotation(rotation);

        // propagate the rotation to every sticker attached to the deepest scene node
        c_2 scene = sceneNodes.get(sceneNodes.size() - 1);
        // Loops i from 0 to scene.v() over scene.a(i); only StickerModel children are changed.
        int gcount = scene.v();
        for (int i = 0; i < gcount; ++i) {
            c_2 child = scene.a(i);

            if (child instanceof StickerModel) {
                ((StickerModel) child).setPostMatrix(rotation);
                ((StickerModel) child).update();
            }
        }
    }

    @Override
    public void setPreRotation(org.b.h.a_2 rotation) {
        super.setPreRotation(rotation);

        // Same walk as setPostRotation, but each sticker gets the pre matrix instead.
        c_2 scene = sceneNodes.get(sceneNodes.size() - 1);
        int gcount = scene.v();
        for (int i = 0; i < gcount; ++i) {
            c_2 child = scene.a(i);

            if (child instanceof StickerModel) {
                ((StickerModel) child).setPreMatrix(rotation);
                ((StickerModel) child).update();
            }
        }
    }

    @Override
    public final StickerManager getState() {
        return state;
    }
}
