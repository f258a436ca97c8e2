package com.cyvenor.insta360player.ui;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Media files for the tests, written as real JPEGs and MP4 headers, and a wait for the app's threads. */
final class MediaFiles {

    /**
     * External storage as the screens' static paths name it, emptied. The first screen's class is
     * loaded first, and the storage then stays at its path for every class loaded later.
     */
    static File storage() {
        File storage = new File(PlayListActivity.rootFolder).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        delete(storage);
        storage.mkdirs();
        return storage;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static File jpeg(File dir, String name, int width, int height, long modifiedSeconds) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** An MP4 holding only its movie header (duration) and one track header (size). */
    static File mp4(File dir, String name, int width, int height, int seconds, long modifiedSeconds) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            int mvhd = 8 + 4 + 16 + 80;
            int tkhd = 8 + 4 + 20 + 16 + 36 + 8;
            out.writeInt(8 + mvhd + 8 + tkhd);
            out.writeBytes("moov");
            out.writeInt(mvhd);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(seconds * 1000);
            out.write(new byte[80]);
            out.writeInt(8 + tkhd);
            out.writeBytes("trak");
            out.writeInt(tkhd);
            out.writeBytes("tkhd");
            out.writeInt(0);
            out.write(new byte[20 + 16 + 36]);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
