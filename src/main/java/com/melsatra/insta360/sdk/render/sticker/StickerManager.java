/*
 * Tracks which sticker ids have been put into a renderer and adds stickers through the renderer's
 * task queue; RemoveStickersTask later removes each tracked id.
 */
package com.melsatra.insta360.sdk.render.sticker;

import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import java.util.ArrayList;
import java.util.List;

import org.b.c_2;

public final class StickerManager {
    public static int surfaceWidth;
    public static int surfaceHeight;
    List<String> stickerIds = new ArrayList<>();
    public ProjectionModel renderer;

    public StickerManager(ProjectionModel renderer) {
        this.renderer = renderer;
    }

    /**
     * The queued task runs bindFrame, init and addNode in that order on the renderer's queue. It
     * records the id only after the node is added, so removal sees only added ids.
     */
    public final void addSticker(final String stickerId, final StickerModel sticker) {
        this.renderer.queueTask(new Runnable() {
            @Override
            public final void run() {
                sticker.bindFrame(StickerManager.this.renderer);
                sticker.init();
                StickerManager.this.renderer.addNode(stickerId, (c_2) sticker);
                StickerManager.this.stickerIds.add(stickerId);
            }
        });
    }
}
