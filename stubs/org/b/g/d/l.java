// Stand-in for the 3D engine org.b (not served by any registry): video texture on a SurfaceTexture; its Surface goes to the player.
package org.b.g.d;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class l extends a {
    /** Told when the texture's Surface is made and when it is released. */
    public interface a {
        void a(Surface surface);

        void b(Surface surface);
    }

    public SurfaceTexture v;
    private Surface surface;
    private final a callback;
    private final SurfaceTexture.OnFrameAvailableListener frameListener;

    public l(String tag, String name, a callback, SurfaceTexture.OnFrameAvailableListener frameListener) {
        super(tag, name, org.b.g.d.a.c.VIDEO_TEXTURE);
        this.callback = callback;
        this.frameListener = frameListener;
    }

    @Override
    protected void create(int id) {
        v = new SurfaceTexture(id);
        v.setOnFrameAvailableListener(frameListener);
        surface = new Surface(v);
        if (callback != null) {
            callback.a(surface);
        }
    }

    @Override
    protected void release() {
        if (callback != null) {
            callback.b(surface);
        }
        surface.release();
        v.release();
        surface = null;
        v = null;
    }
}
