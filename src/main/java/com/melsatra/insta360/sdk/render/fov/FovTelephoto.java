/*
 * Like the standard preset, but the normal distance starts at 1150 within 650 to 1588 and the VR
 * FOV at 85; the normal FOV can only be 100.
 */
package com.melsatra.insta360.sdk.render.fov;

public final class FovTelephoto extends FovBase {

    public FovTelephoto() {
    }

    /**
     * Each argument is kept only when it falls within its default range, otherwise the default
     * remains, so a distance of 2000 leaves 1150.
     */
    public FovTelephoto(double normalFov, double normalDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    @Override
    protected final void initDefaults() {
        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;
        mVRFov = 85;
        mVRMinFov = 75;
        mVRMaxFov = 140;
        mNormalDistance = 1150;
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
