/*
 * Each put stores the thumbnail in a memory LruCache bounded in kilobytes and, when the disk cache
 * opened, as a file in a 20 MiB folder. Callers can ask memory with getFromMemory, or disk with
 * getFile or getDiskBitmap, which decodes the stored file again.
 */
package com.melsatra.insta360.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;

/**
 * Thumbnails in memory (an eighth of the heap) and on disk. Without a usable disk folder only the
 * memory part works.
 */
public final class ImageCache {

    private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;

    public final LruCache<String, Bitmap> memoryCache;
    private final DiskLruCache diskCache;

    public ImageCache(File diskCacheDir) {
        // Budget in kilobytes: with a 256 MB heap limit, 262144 KB / 8 gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match maxKb, so a bitmap under 1024 bytes counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
        // Null when the folder can't be made or has too little room, which is why every disk
        // method checks it first.
        diskCache = DiskLruCache.open(diskCacheDir, DISK_CACHE_SIZE);
    }

    public Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    public File getFile(String key) {
        return diskCache == null ? null : diskCache.get(key);
    }

    public Bitmap getDiskBitmap(String key) {
        File file = getFile(key);
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    public void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        // A key already on disk is not written again, so a new bitmap under an old key replaces
        // only the memory copy.
        if (diskCache != null && diskCache.get(key) == null) {
            try {
                diskCache.put(key, bitmap);
            } catch (IOException e) {
                // A failed write is only logged; the memory copy stays.
                Log.e("ImageCache", "disk put " + key, e);
            }
        }
    }
}
