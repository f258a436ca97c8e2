/*
 * Builds the lens LensFactory makes for code 2, with field of view 210, blend width 25 and a
 * polynomial whose constant term 0.0004 is what evaluate(0) returns.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class HuakeCLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public HuakeCLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 25f);
        coefficients = new double[]{
                (-2.4940) * (Math.pow(10, -9)), (-1.0450) * (Math.pow(10, -7)),
                (-7.8970) * (Math.pow(10, -6)),
                0.0192,
                0.0004};
        Logger.info("XYM", "C端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);


    }
}
