/*
 * Reads and writes the system-wide screen brightness settings through a ContentResolver; both
 * readers catch lookup errors and return a fallback instead of throwing.
 */
package com.cyvenor.insta360player.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public final class BrightnessUtils {
    public static boolean isAutoBrightnessEnabled(ContentResolver cr) {
        try {
            // Returns false both for manual mode and when the mode setting is absent.
            return Settings.System.getInt(cr, "screen_brightness_mode") == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int brightness = 0;
        try {
            // On any failure the initial 0 is returned, which a caller cannot tell apart from a
            // stored brightness of 0.
            brightness = Settings.System.getInt(contentResolver, "screen_brightness");
            return brightness;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    public static void setBrightness(ContentResolver contentResolver, int brightness) {
        Uri uriBrightness = Settings.System.getUriFor("screen_brightness");
        // Writing system settings needs the WRITE_SETTINGS grant; notifyChange then tells
        // observers registered on the brightness URI that the value changed.
        Settings.System.putInt(contentResolver, "screen_brightness", brightness);
        contentResolver.notifyChange(uriBrightness, null);
    }

}
