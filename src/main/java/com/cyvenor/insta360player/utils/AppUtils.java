/*
 * Static helpers: a formatted current time, name checks for .insp images and .insv videos plus
 * counters over a JSON file listing, a byte-size formatter, the package's version name and code,
 * and an all-digits test. The counters delegate to isMatchImage and isMatchVideo, so those two
 * rules decide the counts.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AppUtils {
    /**
     * Uses the default time zone and locale; java.sql.Date still carries the full millisecond
     * value, so the time of day appears in the output.
     */
    public static String getSystemCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public static long getImageCountByFilename(JSONArray filenames) {
        long imageCount = 0;
        for (int i = 0; i < filenames.length(); ++i) {

            // Each element must be a JSON object; one without a "name" field yields "", which is
            // never counted.
            String filename = filenames.optJSONObject(i).optString("name", "");
            if (AppUtils.isMatchImage(filename)) {
                ++imageCount;
            }

        }
        return imageCount;
    }

    public static long getVideoCountByFilename(JSONArray filenames) {
        long videoCount = 0;
        for (int i = 0; i < filenames.length(); ++i) {

            String filename = filenames.optJSONObject(i).optString("name", "");
            if (AppUtils.isMatchVideo(filename)) {
                ++videoCount;
            }
        }
        return videoCount;
    }

    /**
     * Whole-string match: the name must start with VID or IMG and end in an all-lower or all-upper
     * extension, so "IMG_1.insp" matches while "img_1.insp" and "IMG_1.Insp" do not.
     */
    public static boolean isMatch(String fileName) {
        boolean matched = false;
        String strPattern = "^(VID|IMG).*[.](insv|INSV|insp|INSP)$";
        Pattern pattern = Pattern.compile(strPattern);
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches())
            matched = true;
        return matched;
    }

    public static boolean isMatchFilename(String filename) {
        return isMatchImage(filename) || isMatchVideo(filename);
    }

    public static boolean isMatchImage(String filename) {
        boolean matched = false;
        // Names starting with "." are excluded even with the right extension, and a mixed-case
        // ending such as ".Insp" is not accepted.
        if (!filename.startsWith(".") && (filename.endsWith(".insp") || filename.endsWith(".INSP")))
            matched = true;
        return matched;
    }

    public static boolean isMatchVideo(String filename) {
        boolean matched = false;
        if (!filename.startsWith(".") && (filename.endsWith(".insv") || filename.endsWith(".INSV")))
            matched = true;
        return matched;
    }


    public static String formatFileSize(long size) {

        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * 1024;

        long[] dims = {1, KB, MB, GB};
        String[] dimsStr = {"B", "KB", "MB", "GB"};

        String sizeStr = size + "B";
        // Scans from the largest unit down and takes the first unit strictly smaller than size:
        // 1536 gives "1.50KB", but exactly 1024 fails the KB test and falls to bytes as
        // "1024.00B"; 0 or 1 matches no unit and keeps "0B" or "1B". The decimal separator follows
        // the default locale.
        for (int i = dims.length - 1; i >= 0; --i) {
            if (size > dims[i]) {
                sizeStr = String.format("%.2f", (float) size / dims[i]) + dimsStr[i];
                break;
            }
        }
        return sizeStr;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        int version = 1;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = 1;
        }
        return version;
    }

    /**
     * A live broadcast is also opened by its post number, typed as digits alone instead of an
     * address.
     */
    public static boolean isLiveUrl(String text) {
        // True only when the whole text is one or more ASCII digits; null, "" and "12a" all give
        // false.
        return text != null && text.matches("\\d+");
    }
}
