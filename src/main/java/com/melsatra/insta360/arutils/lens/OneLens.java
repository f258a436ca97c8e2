/*
 * Builds the lens LensFactory makes for code 13, with field of view 210 and the narrowest blend
 * width here, 6; its coefficients, including the linear term scaled by 10^-2, pass through float
 * precision before widening.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class OneLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public OneLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 6f);
        coefficients = new double[]{
                (double) -8.8568000793f * (Math.pow(10, -9)),
                (double) 1.10950005054f * (Math.pow(10, -6)),
                (double) -5.04500007629f * (Math.pow(10, -5)),
                (double) 2.43169999123f * (Math.pow(10, -2)),
                (double) -2.80739998817f * (Math.pow(10, -3)),};
        Logger.info("XYM", "ONE LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }

}
