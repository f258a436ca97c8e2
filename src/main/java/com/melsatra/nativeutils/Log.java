/*
 * Static logging calls that map each level to an android.util.Log priority, pass it to
 * nativeWriteLog and return its int. The static block loads the native library and then calls
 * nativeConfigure(true, false, null, false), so both are done before any log method runs.
 */
package com.melsatra.nativeutils;

public class Log {
    public static int verbose(String tag, String msg) {
        return nativeWriteLog(android.util.Log.VERBOSE, tag, msg);
    }

    public static int debug(String tag, String msg) {
        return nativeWriteLog(android.util.Log.DEBUG, tag, msg);
    }

    public static int info(String tag, String msg) {
        return nativeWriteLog(android.util.Log.INFO, tag, msg);
    }

    public static int warning(String tag, String msg) {
        return nativeWriteLog(android.util.Log.WARN, tag, msg);
    }

    public static int error(String tag, String msg) {
        return nativeWriteLog(android.util.Log.ERROR, tag, msg);
    }

    private static native void nativeConfigure(boolean enableLogcat, boolean enableFileLog, String logFilePath, boolean verbose);

    private static native int nativeWriteLog(int level, String tag, String msg);

    static {
        NativeLibsLoader2.loadNativeLibs();
        nativeConfigure(true, false, null, false);
    }
}
