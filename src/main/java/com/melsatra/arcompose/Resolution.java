/*
 * An immutable pair of width and height.
 */
package com.melsatra.arcompose;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
