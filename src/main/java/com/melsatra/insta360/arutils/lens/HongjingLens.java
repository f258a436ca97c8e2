/*
 * Builds the lens LensFactory makes for code 5, with field of view 220, a blend width of 25 and
 * double coefficients whose constant term is zero, so evaluate(0) returns 0.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class HongjingLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public HongjingLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 220, 25f);
        coefficients = new double[]{
                (-4.1660) * (Math.pow(10, -9)), (6.8830) * (Math.pow(10, -7)),
                (-3.7700) * (Math.pow(10, -5)),
                0.0169,
                0.0};
        Logger.info("XYM", "HJ LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }

}
