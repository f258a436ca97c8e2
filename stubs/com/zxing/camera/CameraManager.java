// Stand-in for the device camera of the QR scanner: each preview frame is read from the image file named by the system property "camera.frame".
package com.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CameraManager {
    public static final String FRAME_PROPERTY = "camera.frame";

    /** The current preview frame, or null when there is none to take. */
    public static Bitmap takeFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
