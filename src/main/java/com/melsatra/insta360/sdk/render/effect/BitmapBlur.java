package com.melsatra.insta360.sdk.render.effect;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapBlur {

    /**
     * A box blur of the given radius (a horizontal then a vertical pass) into a new bitmap; the
     * same bitmap when radius is below 1.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        boxPass(pixels, pass, w, h, 1, w, radius);
        boxPass(pass, pixels, h, w, w, 1, radius);
        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with up to radius neighbours on both sides along one direction: lines
     * of length n (step between pixels), count lines (stride between lines).
     */
    private static void boxPass(int[] in, int[] out, int n, int count, int step, int stride, int radius) {
        for (int line = 0; line < count; line++) {
            int base = line * stride;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, k = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(n - 1, i + radius); j++, k++) {
                    int c = in[base + j * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[base + i * step] = (a / k) << 24 | (r / k) << 16 | (g / k) << 8 | (b / k);
            }
        }
    }
}
