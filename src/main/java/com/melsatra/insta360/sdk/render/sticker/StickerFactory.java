/*
 * Builds sticker models from a drawable resource or an image file. Each builder first reads only
 * the image bounds and derives stickerRadius as half the image diagonal. It then decodes the full
 * bitmap into a texture named with the sticker kind and the current time in milliseconds,
 * constructs the model, sets its center and applies the same three setup calls. The spherical
 * builders take the center from the caller and pass it through updateCenter; the planar ones use
 * org.b.h.a.b.h.
 */
package com.melsatra.insta360.sdk.render.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.b.g.d.c;

public final class StickerFactory {

    /**
     * With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and allocates
     * no pixels, so the size is known before the full decode.
     */
    private static int[] decodeResourceSize(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private static int[] decodeFileSize(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static StickerModel createSphericalStickerFromResource(Context context, String stickerKey, int resid, double angle, org.b.h.a.b center, float rotation, float alpha, boolean centered) {
        int[] size;
        c sticker;
        Log.i("StickerFactory", "resId:" + resid);
        // A resId of -1 is rejected with a RuntimeException before anything is decoded.
        if (resid == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        size = decodeResourceSize(context, resid);
        int imageWidth = size[0];
        int imageHeight = size[1];
        // Half the diagonal, so the rim circle in fillTextureCoords passes through the image
        // corners: a 400×300 image gives sqrt(200² + 150²) = 250.
        float stickerRadius = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        sticker = new c(stickerKey, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resid));
        sticker.i();
        SphericalSticker sphericalSticker = new SphericalSticker(stickerKey, imageWidth, imageHeight, stickerRadius, angle, rotation, alpha, sticker, centered);
        // updateCenter runs after construction because it reads rotation and centered, which the
        // constructor sets.
        sphericalSticker.updateCenter(center);
        sphericalSticker.a(true);
        sphericalSticker.c(true);
        sphericalSticker.c(1);
        return sphericalSticker;
    }

    public static StickerModel createSphericalStickerFromFile(String stickerKey, String filepath, double angle, org.b.h.a.b center, float rotation, float alpha, boolean centered) {
        int[] size;
        c sticker;
        Log.i("StickerFactory", "filePath:" + filepath);
        // An empty path or a file that does not exist is rejected before decoding.
        if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
            throw new RuntimeException("filePath is null!!");
        }
        size = decodeFileSize(filepath);
        Log.i("tttt", "imageWidth:" + size[0] + " imageHeight:" + size[1]);
        int imageWidth = size[0];
        int imageHeight = size[1];
        float stickerRadius = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        sticker = new c(stickerKey, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filepath));
        sticker.i();
        SphericalSticker sphericalSticker = new SphericalSticker(stickerKey, imageWidth, imageHeight, stickerRadius, angle, rotation, alpha, sticker, centered);
        sphericalSticker.updateCenter(center);
        sphericalSticker.a(true);
        sphericalSticker.c(true);
        sphericalSticker.c(1);
        return sphericalSticker;
    }

    public static StickerModel createPlanarStickerFromResource(Context context, String stickerKey, int resid, double angle, float rotation, float alpha, boolean centered) {
        int[] size;
        c sticker;
        // Planar stickers take no center from the caller and start at org.b.h.a.b.h.
        org.b.h.a.b center = org.b.h.a.b.h;
        size = decodeResourceSize(context, resid);
        int imageWidth = size[0];
        int imageHeight = size[1];
        if (resid == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        float stickerRadius = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        sticker = new c(stickerKey, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resid));
        sticker.i();
        PlanarStickerModel planarSticker = new PlanarStickerModel(stickerKey, imageWidth, imageHeight, stickerRadius, angle, rotation, alpha, sticker, centered);
        planarSticker.setCenter(center);
        planarSticker.a(true);
        planarSticker.c(true);
        planarSticker.c(1);
        return planarSticker;
    }

    public static StickerModel createPlanarStickerFromFile(String stickerKey, String filepath, double angle, float rotation, float alpha, boolean centered) {
        int[] size;
        c sticker;
        org.b.h.a.b center = org.b.h.a.b.h;
        size = decodeFileSize(filepath);
        int imageWidth = size[0];
        int imageHeight = size[1];
        if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
            throw new RuntimeException("filePath is null!");
        }
        float stickerRadius = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        sticker = new c(stickerKey, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filepath));
        sticker.i();
        PlanarStickerModel planarSticker = new PlanarStickerModel(stickerKey, imageWidth, imageHeight, stickerRadius, angle, rotation, alpha, sticker, centered);
        planarSticker.setCenter(center);
        planarSticker.a(true);
        planarSticker.c(true);
        planarSticker.c(1);
        return planarSticker;
    }
}
