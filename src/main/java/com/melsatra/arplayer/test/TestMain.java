/*
 * Runs the native test suite: class initialisation loads the native libraries so nativeMain can
 * bind, then main empties and recreates a fixed output directory, passes its arguments to
 * nativeMain, and logs and returns the integer result.
 */
package com.melsatra.arplayer.test;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.nativeutils.Log;

import java.io.File;

public class TestMain {

    static {
        ARPlayer.NativeLibsLoader.load();
    }

    private static final String TEST_OUT_PATH = "/sdcard/arplayer_out";

    private static native int nativeMain(String[] args);

    public static int main(String[] args) {
        cleanOutput();
        int result = nativeMain(args);
        Log.info("test", "test result: " + result);
        return result;
    }

    private static void cleanOutput() {
        final File outputDir = new File(TEST_OUT_PATH);
        TestMain.deleteDirectory(outputDir);
        outputDir.mkdirs();
        if (!outputDir.isDirectory()) {
            throw new RuntimeException("cannot create directory: " + TEST_OUT_PATH);
        }
    }

    /**
     * Removes children depth-first, then the given path, and only that final delete sets the
     * result. A plain file is simply deleted, because listFiles returns null for it.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        TestMain.deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return directory.delete();
    }

}
