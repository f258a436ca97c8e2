package com.melsatra.insta360.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class TaskFetcher extends ImageWorker {

    protected int reqWidth;
    protected int reqHeight;

    @Override
    protected Bitmap processBitmap(BitmapWorkerTask task) {
        // The source must be a decimal resource id; any other string makes parseInt throw
        // NumberFormatException.
        int resId = Integer.parseInt(String.valueOf(task.getSource()));
        //load bitmap
        Resources res = this.context.getResources();

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);


    }


    /**
     * For 4000x3000 at 120x120, the ratio is 3000/120 = 25, and 12,000,000/625 = 19,200 is under
     * the cap of 28,800, so 25 stays. For 4000x1000, the ratio rounds to 8 and the loop raises it
     * to 12, since 4,000,000/144 is about 27,778.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Ratio of the smaller side to its requested size
            inSampleSize = width > height ?
                    Math.round((float) height / reqHeight) :
                    Math.round((float) width / reqWidth);

            // Increase the sample size until the total pixel count is within the
            // cap, for images with an unusual aspect ratio such as panoramas.

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // If the ratio rounds to 0, the float division gives infinity, so the loop raises the
            // size to at least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }


        return inSampleSize;
    }

    public TaskFetcher()
    {
      //default
        setSquareSize(120);
    }

    /**
     * Set the target image size
     *
     * @param size
     */
    public void setSquareSize(int size) {
        setSize(size, size);
    }

    /**
     * Set the target image size
     */
    public void setSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
    }

}
