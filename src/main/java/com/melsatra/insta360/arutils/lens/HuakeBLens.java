/*
 * Builds the lens LensFactory makes for code 4, which is also the type FishEyeTexture.parse falls
 * back to when the configuration carries no type field; field of view 236, blend width 30.
 */
package com.melsatra.insta360.arutils.lens;

import com.melsatra.insta360.arutils.utils.Logger;

/**
 * @hide
 */
public final class HuakeBLens extends AbstractLens {

    /**
     * @param lenVersion 镜头版本
     */
    public HuakeBLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 236, 30f);
        coefficients = new double[]{
                (1.0140) * (Math.pow(10, -9)), (-5.9550) * (Math.pow(10, -7)),
                (8.4740) * (Math.pow(10, -6)),
                0.0183,
                0.0007};
        Logger.info("XYM", "华科B端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);

    }

}
