// Robolectric shadow of the native methods of com.melsatra.nativeutils.Log (libnative_utils): writes to android.util.Log.
package com.melsatra.nativeutils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Log.class)
public class ShadowNativeLog {
    private static boolean logcat = true;

    @Implementation
    protected static void nativeConfigure(boolean enableLogcat, boolean enableFileLog, String logFilePath, boolean verbose) {
        logcat = enableLogcat;
    }

    @Implementation
    protected static int nativeWriteLog(int level, String tag, String msg) {
        return logcat ? android.util.Log.println(level, tag, msg) : 0;
    }
}
