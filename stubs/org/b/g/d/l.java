// Stand-in for the 3D engine org.b (not served by any registry): video texture on a SurfaceTexture; its Surface goes to the player.
package org.b.g.d;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class l extends a {
    /** Told when the texture's Surface is made and when it is released. */
    public interface a {
        void a(Surface surface);

        void b(Surface surface);
    }

    private static final Map<Surface, l> LIVE = Collections.synchronizedMap(new WeakHashMap<Surface, l>());

    public SurfaceTexture v;
    private Surface surface;
    private final a callback;
    private final SurfaceTexture.OnFrameAvailableListener frameListener;

    public l(String tag, String name, a callback, SurfaceTexture.OnFrameAvailableListener frameListener) {
        super(tag, name, org.b.g.d.a.c.VIDEO_TEXTURE);
        this.callback = callback;
        this.frameListener = frameListener;
    }

    /**
     * A frame posted to a Surface made here that takes no canvas (Robolectric's native graphics
     * gives it no buffer queue) reaches the texture's frame listener; false for other Surfaces.
     */
    public static boolean frameArrived(Surface surface) {
        l texture = LIVE.get(surface);
        if (texture == null) {
            return false;
        }
        texture.frameListener.onFrameAvailable(texture.v);
        return true;
    }

    @Override
    protected void create(int id) {
        v = new SurfaceTexture(id);
        v.setOnFrameAvailableListener(frameListener);
        surface = new Surface(v);
        LIVE.put(surface, this);
        if (callback != null) {
            callback.a(surface);
        }
    }

    @Override
    protected void release() {
        if (callback != null) {
            callback.b(surface);
        }
        LIVE.remove(surface);
        surface.release();
        v.release();
        surface = null;
        v = null;
    }
}
