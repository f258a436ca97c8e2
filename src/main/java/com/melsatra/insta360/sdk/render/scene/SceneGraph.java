package com.melsatra.insta360.sdk.render.scene;

/**
 * The scene graph of one renderer, known by the renderer's id.
 */
public final class SceneGraph {
    public final String rendererId;

    public SceneGraph(String rendererId) {
        this.rendererId = rendererId;
    }
}
