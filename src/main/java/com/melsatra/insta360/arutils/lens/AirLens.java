/*
 * Builds the lens that LensFactory makes for code 10, with field of view 200, blend width 10 and a
 * fourth-order polynomial whose constant term is zero; the mantissas pass through float precision
 * before being widened.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class AirLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public AirLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 200, 10f);
        coefficients = new double[]{
                (double) -2.0150001049f * (Math.pow(10, -9)),
                (double) 1.33249998093f * (Math.pow(10, -7)),
                (double) -1.12969994545f * (Math.pow(10, -5)),
                (double) 0.0166f,
                0f};
        Logger.info("XYM", "Air LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
