package com.melsatra.insta360.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.melsatra.insta360.arutils.source.MediaType2;

/**
 * The thumbnail loader the screens share. Its context and cache are set once by the application.
 */
public final class ImageFetcher extends TaskFetcher {

    private static ImageFetcher instance;

    public static synchronized ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    private ImageFetcher() {
    }

    /**
     * The screens load by file path, not by resource id: a video gives a frame of its own, a photo
     * is decoded at the requested size.
     */
    @Override
    protected Bitmap processBitmap(BitmapWorkerTask task) {
        String path = task.getSource();
        if (task.getMediaInfo() != null && task.getMediaInfo().getType() == MediaType2.VIDEO) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A task whose thumbnail is in neither cache is marked as waiting for its decode.
     */
    @Override
    protected void queueTask(BitmapWorkerTask task) {
        task.setProgress(0);
    }
}
