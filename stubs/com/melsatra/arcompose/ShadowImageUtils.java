// Robolectric shadow of the native methods of com.melsatra.arcompose.ImageUtils (libarcompose): image size and format through BitmapFactory, JPEG through Bitmap, the panorama tag as an XMP segment.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;

@Implements(ImageUtils.class)
public class ShadowImageUtils {
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String XMP_NS = "http://ns.adobe.com/xap/1.0/\0";
    private static final String PANO_TAG = "GPano:ProjectionType=\"equirectangular\"";

    @Implementation
    protected static int nativeCompressToJpeg(ByteBuffer argbData, int width, int height, int quality, String outFilePath) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        argbData.rewind();
        bitmap.copyPixelsFromBuffer(argbData);
        try (OutputStream out = new FileOutputStream(outFilePath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            bitmap.recycle();
        }
    }

    @Implementation
    protected static boolean nativeIsPanoramaImage(String imagePath) {
        try {
            return new String(Files.readAllBytes(new File(imagePath).toPath()), UTF8).contains(PANO_TAG);
        } catch (IOException e) {
            return false;
        }
    }

    /** puts an XMP segment with the equirectangular tag right after the JPEG's start marker */
    @Implementation
    protected static int nativeWritePanoInfo(String imagePath) {
        try {
            byte[] jpeg = Files.readAllBytes(new File(imagePath).toPath());
            if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                return -1;
            }
            byte[] xmp = (XMP_NS + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" GPano:UsePanoramaViewer=\"True\" "
                    + PANO_TAG + "/></rdf:RDF></x:xmpmeta>").getBytes(UTF8);
            try (OutputStream out = new FileOutputStream(imagePath)) {
                out.write(jpeg, 0, 2);
                out.write(new byte[]{(byte) 0xff, (byte) 0xe1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
                out.write(xmp);
                out.write(jpeg, 2, jpeg.length - 2);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int nativeReadImageInfo(String imagePath, ImageUtils.Info outInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        outInfo.width = options.outWidth;
        outInfo.height = options.outHeight;
        outInfo.format = "image/png".equals(options.outMimeType) ? FORMAT_PNG : FORMAT_JPEG;
        outInfo.isLocalFile = new File(imagePath).isFile();
        return 0;
    }
}
