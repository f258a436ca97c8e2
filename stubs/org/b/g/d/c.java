// Stand-in for the 3D engine org.b (not served by any registry): image texture from a Bitmap or a resource.
package org.b.g.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class c extends a {
    private Bitmap bitmap;
    private final int resource;

    public c(String tag, String name, Bitmap bitmap) {
        super(tag, name, a.c.IMAGE);
        this.bitmap = bitmap;
        this.resource = 0;
    }

    public c(String tag, String name, int resource) {
        super(tag, name, a.c.IMAGE);
        this.resource = resource;
    }

    /** Decodes the resource with the renderer's context, if not given a Bitmap. */
    @Override
    protected void create(int id) {
        android.content.Context context = org.b.g.d.d.a(tag).c;
        if (bitmap == null && resource != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        }
    }
}
