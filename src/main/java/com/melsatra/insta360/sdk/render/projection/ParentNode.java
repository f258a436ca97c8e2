/*
 * Base for the sphere projection nodes that keeps a StickerManager bound to this node and makes
 * stickers follow rotation. Each rotation setter first passes the matrix to ProjectionModel. It
 * then walks the children of the last entry in sceneNodes, gives every StickerModel found the new
 * matrix and calls its update. That walk needs sceneNodes to hold at least one entry when a
 * rotation is set.
 */
package com.melsatra.insta360.sdk.render.projection;

import com.melsatra.insta360.sdk.render.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.sticker.StickerModel;

import org.b.c_2;
import org.b.h.a_2;

/**
 * 球面 容器节点， 管理 设置信息
 */
public abstract class ParentNode extends ProjectionModel {

    /**
     * Created once in the constructor with this node and never replaced; getState always returns
     * this same instance.
     */
    private StickerManager stateHelper;

    public ParentNode(String name) {
        super(name);
        this.stateHelper = new StickerManager(this);
    }

    @Override
    public void setPreRotation(a_2 preRotation) {
        super.setPreRotation(preRotation);
        // The last entry of sceneNodes is treated as the root whose children are checked.
        c_2 root = sceneNodes.get(sceneNodes.size() - 1);
        int count = root.v();
        for (int i = 0; i < count; i++) {
            c_2 glObject = root.a(i);
            // Only direct children that are StickerModel follow the rotation. Each gets the new
            // matrix and then update.
            if (glObject instanceof StickerModel) {
                ((StickerModel) glObject).setPreMatrix(preRotation);

                ((StickerModel) glObject).update();
            }
        }

    }

    @Override
    public void setPostRotation(a_2 postRotation) {
        super.setPostRotation(postRotation);
        // Same walk as setPreRotation, but each StickerModel receives the post matrix instead.
        c_2 root = sceneNodes.get(sceneNodes.size() - 1);
        int count = root.v();
        for (int i = 0; i < count; i++) {
            c_2 glObject = root.a(i);
            if (glObject instanceof StickerModel) {
                ((StickerModel) glObject).setPostMatrix(postRotation);
                ((StickerModel) glObject).update();
            }
        }
    }

    @Override
    public final StickerManager getState() {
        return stateHelper;
    }
}
