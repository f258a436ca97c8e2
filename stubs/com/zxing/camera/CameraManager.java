// Stand-in for the device camera of the QR scanner: each preview frame is read from the image file named by the system property "camera.frame".
package com.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {
    public static final String FRAME_PROPERTY = "camera.frame";

    /** The current preview frame, or null when there is none to take. */
    public static Bitmap takeFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
