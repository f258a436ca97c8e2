/*
 * Removes from the renderer every node whose id StickerManager recorded, then clears that list so
 * the same ids are not removed twice.
 */
package com.melsatra.insta360.sdk.render.sticker;

public final class RemoveStickersTask implements Runnable {
    final StickerManager stickerManager;

    public RemoveStickersTask(StickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    @Override
    public final void run() {
        for (final String stickerId : this.stickerManager.stickerIds) {
            this.stickerManager.renderer.removeNode(stickerId);
        }
        this.stickerManager.stickerIds.clear();
    }
}
