// Stand-in for the 3D engine org.b (not served by any registry): framebuffer read-back; nothing is drawn, so the pixels are blank.
package org.b.n;

import android.graphics.Bitmap;

public class b {
    /** The w x h pixels at (x, y) of the bound framebuffer. */
    public static Bitmap a(int x, int y, int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
}
