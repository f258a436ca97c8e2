/*
 * Receives the bitmap read back as its CaptureConfig describes.
 */
package com.melsatra.insta360.sdk.render.effect;

import android.graphics.Bitmap;

public interface CaptureCallback {
    void onCapture(Bitmap bitmap);
}
