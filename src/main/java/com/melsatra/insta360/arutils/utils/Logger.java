/*
 * Forwards each level to the matching android.util.Log call while the static flag is on.
 * setEnabled switches every level for all callers at once.
 */
package com.melsatra.insta360.arutils.utils;

import android.util.Log;

/**
 * Log facade over android.util.Log with one global switch.
 */
public class Logger {
    /**
     * Starts true, so messages are logged until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
