package com.melsatra.insta360.arutils.utils;

import java.io.Serializable;

/**
 * The region of the source frame an export keeps, in pixels.
 */
public class ExportRegion implements Serializable {
    public int x;
    public int y;
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ExportRegion{" + x + ", " + y + ", " + width + "x" + height + '}';
    }
}
