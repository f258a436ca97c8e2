/*
 * Entry point for native tests. Loading the class loads the native libraries, then main empties
 * and recreates the output directory, runs the native test with the given arguments, logs its
 * return code and returns it.
 */
package com.melsatra.arcompose.test;

import com.melsatra.arcompose.NativeLibsLoader;
import com.melsatra.nativeutils.Log;

import java.io.File;

public class TestMain {
    static {
        NativeLibsLoader.load();
    }

    private static final String TEST_OUT_PATH = "/sdcard/arcompose_out";

    public static int main(String[] args) {
        cleanOutput();
        
        int ret = nativeMain(args);
        Log.info("test", "test result: " + ret);

        return ret;
    }

    private static void cleanOutput() {
        deleteDirectory(new File(TEST_OUT_PATH));
        new File(TEST_OUT_PATH).mkdirs();
        // mkdirs reports no error here, so this check makes sure the native test never starts
        // without its output directory.
        if (!new File(TEST_OUT_PATH).isDirectory()) {
            throw new RuntimeException("cannot create directory: " + TEST_OUT_PATH);
        }
    }

    /**
     * Deletes the tree depth-first, and only the result of deleting the top directory is returned.
     * It returns false when the directory did not exist, which cleanOutput ignores.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            // listFiles returns null for a plain file or on an I/O error, and in that case only
            // the final delete is tried.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
            }
        }
        return directory.delete();
    }

    private static native int nativeMain(String[] args);
}
