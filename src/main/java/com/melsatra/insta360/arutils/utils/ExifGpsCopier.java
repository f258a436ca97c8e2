/*
 * Reads each listed GPS tag from the source and writes only those present onto the destination.
 * Tags the source lacks, and all non-GPS tags, stay as they were on the destination.
 */
package com.melsatra.insta360.arutils.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Copies the EXIF GPS tags of one image onto another.
 */
public class ExifGpsCopier {
    private static final String[] GPS_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    public static void copyExifGps(String srcImage, String dstImage) throws IOException {
        ExifInterface src = new ExifInterface(srcImage);
        ExifInterface dst = new ExifInterface(dstImage);
        for (String tag : GPS_TAGS) {
            String value = src.getAttribute(tag);
            if (value != null) {
                dst.setAttribute(tag, value);
            }
        }
        // Rewrites the destination file once, even when no tag was copied.
        dst.saveAttributes();
    }
}
