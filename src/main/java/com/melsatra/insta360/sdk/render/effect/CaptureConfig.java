package com.melsatra.insta360.sdk.render.effect;

import android.graphics.Bitmap;

/**
 * What RenderCaptureTask reads back: the rectangle (x, y, width, height) of the surface, taken at
 * 1/scale of its size, optionally blurred by radius, and handed to callback.
 */
public final class CaptureConfig {
    public int scale = 1;
    public int x;
    public int y;
    public int width;
    public int height;
    public Bitmap.Config config;
    public boolean needBlur;
    public int radius;
    public CaptureCallback callback;

    public CaptureConfig(int width, int height, Bitmap.Config config, CaptureCallback callback) {
        this.width = width;
        this.height = height;
        this.config = config;
        this.callback = callback;
    }
}
