package com.melsatra.insta360.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Thumbnails as files of one folder, named by their keys. When the folder grows past its size the
 * least recently used files go first; a read marks a file as used.
 */
public final class DiskLruCache {

    private final File directory;
    private final long maxSize;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Null when the folder can't be made or its volume has less room than maxSize.
     */
    public static DiskLruCache open(File directory, long maxSize) {
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        if (StorageUtils.getUsableSpace(directory) < maxSize) {
            return null;
        }
        return new DiskLruCache(directory, maxSize);
    }

    /**
     * The app's cache folder on external storage when that is mounted, else the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public File get(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * Written to a temporary file first, so a reader never sees half a thumbnail.
     */
    public void put(String key, Bitmap bitmap) throws IOException {
        File tmp = new File(directory, key + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(new File(directory, key))) {
            tmp.delete();
            throw new IOException("can't store " + key);
        }
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
