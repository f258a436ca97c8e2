package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.errors.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.utils.DownloadCallback;
import com.melsatra.insta360.arutils.utils.Downloader;
import com.melsatra.insta360.arutils.utils.DownloadTask;
import com.melsatra.insta360.arutils.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public final class ImageSource extends BaseSource<String> {

    /**
     * A soft reference, so the collector may drop the bitmap under memory pressure;
     * getCachedBitmap treats that case, and a recycled bitmap, as a miss.
     */
    private SoftReference<Bitmap> cachedBitmap = null;
    /**
     * Local copy of an http(s) image. Once it exists, loadBitmap reuses it instead of downloading
     * again, and getTexture reads metadata from it.
     */
    private File downloadedFile = null;

    public ImageSource(String data) {
        this.data = data;
    }

    @Override
    public final FishEyeTexture getTexture() {
        // Runs only while texture is null, so a texture set earlier by setPath skips the metadata
        // lookup.
        if (texture == null) {
            String filePath = data;
            Logger.info("bitmap", "filePath:" + filePath);
            String strOffset = null;
            // For a downloaded image the metadata is read from the local copy, since data then
            // holds a URL.
            if(downloadedFile != null && downloadedFile.exists()) {
                strOffset = ARMetadataRetriever.getInstance().getOffset(downloadedFile.getAbsolutePath(), MediaType2.IMAGE);
            } else {
                strOffset = ARMetadataRetriever.getInstance().getOffset(filePath, MediaType2.IMAGE);
            }

            Logger.info("bitmap", "strOffset:" + strOffset);
            if (TextUtils.isEmpty(strOffset)) {
                Logger.warn("offset", "offset is null!!!!:" + filePath);
                strOffset = null;
            } else {
                // Offsets may be stored Base64-encoded and are decoded before the format check.
                if (isBase64(strOffset)) {
                    strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
                }
                if (!isOffsetData(strOffset)) {
                    Logger.warn("offset", "不是offset数据:" + strOffset + " file:"+filePath);
                    strOffset = null;
                }
            }
            // A null offset does nothing here, so texture stays null and the fallback below is
            // used without marking the source loaded.
            applyOffset(strOffset);
            if (texture == null) {
                texture = defaultTexture();
            } else {
                loaded = true;
            }
        }
        return texture;
    }

    /**
     * Forces the lazy lookup first, so this is true only when a real offset was found or setPath
     * was given one.
     */
    @Override
    public final boolean isLoaded() {
        if (texture == null) {
            getTexture();
        }
        return loaded;
    }

    @Override
    public final ProjectionType getProjection() {

        String strFilePath = data.toString();
        int width = ARMetadataRetriever.getInstance().getARMetadata(strFilePath, MediaType2.IMAGE).getWidth();
        int height = ARMetadataRetriever.getInstance().getARMetadata(strFilePath, MediaType2.IMAGE).getHeight();
        String projectionType = ARMetadataRetriever.getInstance().getARMetadata(strFilePath, MediaType2.IMAGE).getProjectionType();

        // Without projection metadata the image is flat. Otherwise the width-to-height ratio
        // decides: 5760x2880 gives 2.0, one sphere; 5760x1440 gives 4.0, side by side; 2880x2880
        // gives 1.0, stacked. Any other ratio, or a zero height with its infinite or NaN ratio,
        // falls to NORMAL.
        if (TextUtils.isEmpty(projectionType)) {

            return ProjectionType.NORMAL;

        } else if (width * 1f / height == 2) {
            return ProjectionType.SPHERICAL_MONO;
        } else if (width * 1f / height == 4) {
            return ProjectionType.SPHERICAL_LEFT_RIGHT;
        } else if (width * 1f / height == 1) {
            return ProjectionType.SPHERICAL_TOP_BOTTOM;
        }

        return ProjectionType.NORMAL;
    }

    @Override
    public final MediaType2 getType() {
        return MediaType2.IMAGE;
    }

    /**
     * A missing file gives code 101. Otherwise it makes up to three decode attempts at sample
     * sizes 1, 2 and 4. Each out-of-memory error doubles the size, halving width and height again,
     * and a null decode retries with unchanged options. No bitmap after the loop gives code 102.
     */
    private Bitmap decodeFile(File imgFile) throws SourceException {
        Bitmap bitmap = null;
        if (!imgFile.exists()) {
            throw new SourceException(101, this);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            for (int i = 1; i < 4; ++i) {
                try {
                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                } catch (OutOfMemoryError err) {
                    options.inSampleSize = (int) Math.pow(2, i);
                    continue;
                }
                if (bitmap != null) {
                    Logger.info("xym", "getBitmapByLocalFile MB:" + ((bitmap.getByteCount() / 1024) / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            }

            if (bitmap == null) {
                throw new SourceException(102, this);
            } else {
                return bitmap;
            }
        }
    }

    private Bitmap loadResourceBitmap(Context context) throws SourceException {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        for (int i = 1; i < 4; ++i) {
            try {
                InputStream is = context.getResources().openRawResource(Integer.parseInt(data.replace("Resources://", "")));
                try {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    // Closed on each attempt, so a retry reopens the stream from the start.
                    is.close();
                }
                if (bitmap != null) {
                    Logger.info("xym", "getBitmapByResource MB:" + ((bitmap.getByteCount() / 1024) / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError err) {
                options.inSampleSize = (int)Math.pow(2, i);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            throw new SourceException(102, this);
        } else {
            return bitmap;
        }
    }

    private Bitmap loadAssetBitmap(Context context) throws SourceException {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        for (int i = 1; i < 4; ++i) {
            try {
                InputStream is = context.getAssets().open(data.replace("Assets://", ""));
                try {
                    bitmap  = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    is.close();
                }
                if (bitmap != null) {
                    Logger.info("xym", "getBitmapFromAsset MB:" + ((bitmap.getByteCount() / 1024) / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError err) {
                options.inSampleSize = (int) Math.pow(2, i);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            throw new SourceException(102, this);
        } else {
            return bitmap;
        }
    }

    /**
     * Decodes through the content resolver in a single attempt; any exception raised inside the
     * try is logged and reported as code 101.
     */
    private Bitmap loadUriBitmap(Context context) throws SourceException {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(data));
            if (bitmap == null) {
                throw new SourceException(102, this);
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            Logger.error("[Android]", e.getMessage());
            e.printStackTrace();
        }

        throw new SourceException(101, this);
    }

    /**
     * Returns the cached bitmap while it is still alive. Otherwise it chooses a loader from the
     * prefix of data and caches the new result. An unknown prefix gives code 103. The http(s)
     * branch blocks the calling thread while it downloads.
     */
    public final Bitmap loadBitmap(Context context) throws SourceException {
        Bitmap bitmap = getCachedBitmap();
        if (bitmap != null) {
            return bitmap;
        }
        if (data.toLowerCase().startsWith("/")) {
            //本地资源
            Logger.info("bitmap", "getBitmapByLocalFile");
            bitmap = decodeFile(new File(data));
            Logger.info("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
        } else if (data.toLowerCase().startsWith("file://")) {
            Logger.info("bitmap", "getBitmapFromUri");
            bitmap = loadUriBitmap(context);
            Logger.info("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
        } else if (data.startsWith("Resources://")) {
            Logger.info("bitmap", "getBitmapFromResource");
            bitmap = loadResourceBitmap(context);
            Logger.info("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
        } else if (data.startsWith("Assets://")) {
            Logger.info("bitmap", "getBitmapFromAsset");
            bitmap = loadAssetBitmap(context);
            Logger.info("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
        } else if (data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")){
            Logger.info("bitmap", "getBitmapByNetwork");

            // Downloads only when there is no local copy yet or it was deleted; a failed download
            // gives code 102.
            if (downloadedFile == null || !downloadedFile.exists()) {
                Logger.info("download", "downloadFileOnGLThread...................." + Thread.currentThread().getName());
                downloadedFile = Downloader.getInstance().download(context,data);//downloadOnGLThread
            }

            if (downloadedFile == null || !downloadedFile.exists()) {
                throw new SourceException(102, this);
            } else {
                Logger.info("bitmap", "downloadFileFromNetwork succeed");
                bitmap = decodeFile(downloadedFile);
                Logger.info("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            }
        }else{
            throw new SourceException(103, this);
        }
        if (bitmap != null) cachedBitmap = new SoftReference<>(bitmap);
        return bitmap;
    }

    /**
     * Null when nothing is cached, the reference was cleared, or the bitmap was recycled.
     */
    public final Bitmap getCachedBitmap() {
        return cachedBitmap != null && cachedBitmap.get() != null && !cachedBitmap.get().isRecycled() ? cachedBitmap.get() : null;
    }

    /**
     * Only an http(s) source without a local copy queues a DownloadTask on the shared executor;
     * every other case calls onComplete at once on the calling thread.
     */
    public final void loadAsync(Context context, DownloadCallback callback) {
        if ((data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) && downloadedFile == null) {
            Downloader downloader = Downloader.getInstance();
            String url = data;
            // download off the calling thread
            Downloader.executor.execute(new DownloadTask(downloader, context, url, callback));
        } else {
            callback.onComplete();
        }
    }
}
