/*
 * Builds the lens LensFactory makes for code 8: field of view 220, blend width 10, and double
 * coefficients, so evaluate(0) gives the constant -0.0025 rather than zero.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class AtomLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public AtomLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 220, 10f);
        coefficients = new double[]{-4.1093 * (Math.pow(10, -9)),
                6.7575 * (Math.pow(10, -7)),
                -3.6790 * (Math.pow(10, -5)),
                0.0169,
                -0.0025, };
        Logger.info("XYM", "Atom LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
