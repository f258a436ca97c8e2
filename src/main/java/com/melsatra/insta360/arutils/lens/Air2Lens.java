/*
 * Builds the lens that LensFactory makes for code 11, with field of view 214, blend width 10 and a
 * fourth-order polynomial; each f-suffixed mantissa is rounded to float precision before being
 * widened and scaled by its power of ten.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class Air2Lens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public Air2Lens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 214, 10f);
        coefficients = new double[]{
                (double) -2.64030003547f * (Math.pow(10, -9)),
                (double) 2.48280000687f * (Math.pow(10, -7)),
                (double) -1.81889998913f * (Math.pow(10, -5)),
                (double) 0.0169f,
                0f};
        Logger.info("XYM", "Air2 LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }

}
