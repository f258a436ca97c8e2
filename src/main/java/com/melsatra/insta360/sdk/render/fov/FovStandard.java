/*
 * A preset whose normal FOV is pinned at 100, with normal distance 650 to 1588 and VR distance
 * pinned at 375.
 */
package com.melsatra.insta360.sdk.render.fov;

public class FovStandard extends FovBase {
    public FovStandard() {
    }

    /**
     * Out-of-range arguments leave the defaults: FovStandard(120, 900) keeps FOV 100, since its
     * min and max are both 100, and sets distance to 900.
     */
    public FovStandard(double normalFov, double normalDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    // Sets the VR values; the byte parameter only distinguishes this overload.
    public FovStandard(double vrFov, double vrDistance, byte variant) {
        // Zero is below both normal minimums, so these two checks leave the normals at 100 and
        // 650; only a VR FOV in 75 to 140 and a VR distance of exactly 375 are taken.
        if (0.0 >= mNormalMinFov && 0.0 <= mNormalMaxFov) {
            mNormalFov = 0.0;
        }
        if (0.0 >= mNormalMinDistance && 0.0 <= mNormalMaxDistance) {
            mNormalDistance = 0.0;
        }
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov) {
            mVRFov = vrFov;
        }
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }

    @Override
    protected final void initDefaults() {
        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;
        mVRFov = 108;
        mVRMinFov = 75;
        mVRMaxFov = 140;
        mNormalDistance = 650;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 1588;
        mVRDistance = 375;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;
        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }

}
