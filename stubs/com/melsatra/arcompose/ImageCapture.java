// Stand-in for the GL read-back image capture (GL needs a GPU): writes a blank JPEG of the asked size and reports it.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCapture {
    public interface Callbacks {
        void onImageCaptured(int width, int height, int quality, String file);
    }

    private final Callbacks mCallbacks;
    private final Handler mHandler;

    public ImageCapture(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    public void capture(ARTexture texture, final int width, final int height, final int quality, final String path) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        boolean written;
        try (FileOutputStream out = new FileOutputStream(path)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            written = false;
        }
        bitmap.recycle();
        final String file = written ? path : null;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                mCallbacks.onImageCaptured(width, height, quality, file);
            }
        };
        if (mHandler != null) {
            mHandler.post(report);
        } else {
            report.run();
        }
    }

    public void release() {
    }
}
