// Robolectric shadow of the native method of com.melsatra.arthumbnail.Thumbnail (libarthumbnail): scales an image down with BitmapFactory.
package com.melsatra.arthumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(Thumbnail.class)
public class ShadowThumbnail {

    /** @return 0, or -1 when the source can't be decoded, -2 when the thumbnail can't be written */
    @Implementation
    protected static int nativeConvert(String srcPath, String dstPath, int sampling) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampling);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -2;
        } catch (IOException e) {
            return -2;
        } finally {
            bitmap.recycle();
        }
    }
}
