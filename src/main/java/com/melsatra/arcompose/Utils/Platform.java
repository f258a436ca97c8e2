/*
 * Guesses from the build's fingerprint, model and hardware strings whether the device is an
 * emulator; a single matching test is enough for true.
 */
package com.melsatra.arcompose.Utils;

import android.os.Build;

public class Platform {
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }
}
