/*
 * Mutable per-lens fisheye settings, with defaults that stay in place for lenses not parsed from
 * an offset string.
 */
package com.melsatra.insta360.sdk.render.vo;

public class LensVO {

    public float centerX = 575.0f;
    public float centerY = 575.0f;
    public float centerR = 575.0f;
    public float yawAngle = 0.0f;
    public float pitchAngle = 180.0f;
    public float rollAngle;

    public int horizontalAngle = 236;

    public int horizontalAngleUsed = 192;

    public int originWidth = 1440;
    public int originHeight = 2880;

    @Override
    public String toString() {
        // Same field order that parseOffset reads, but joined by semicolons.
        return centerR + ";" + centerX + ";" + centerY + ";" + yawAngle + ";" + pitchAngle + ";" + rollAngle;
    }
}
