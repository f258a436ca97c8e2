/*
 * A preset with normal FOV 95 in 80 to 140, VR FOV 85 in 75 to 140, and every distance fixed at
 * zero.
 */
package com.melsatra.insta360.sdk.render.fov;

public class FovNarrow extends FovBase {

    public FovNarrow() {
    }

    /**
     * Values outside the defaults' ranges are ignored: zero fails the normal FOV check, so it
     * stays 95, and the VR distance is taken only when it is zero, so FovNarrow(100, 5) gives VR
     * FOV 100 and VR distance 0.
     */
    public FovNarrow(double vrFov, double vrDistance) {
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
        mNormalFov = 95;
        mNormalMinFov = 80;
        mNormalMaxFov = 140;
        mVRFov = 85;
        mVRMinFov = 75;
        mVRMaxFov = 140;
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 0;
        mVRDistance = 0;
        mVRMinDistance = 0;
        mVRMaxDistance = 0;
        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }

}
