/*
 * The widest preset: normal FOV 148 in 100 to 148, VR FOV 140 in 90 to 140, distances 750 in 650
 * to 750, and a starting degree of -90 instead of 0.
 */
package com.melsatra.insta360.sdk.render.fov;

public class FovWide extends FovBase {

    public FovWide() {
    }

    public FovWide(double vrFov, double vrDistance) {
        // Zero is below the normal minimums of 100 and 650, so only the VR pair changes, each when
        // it is within its range.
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

    // Sets the normal values; the byte parameter only distinguishes this overload.
    public FovWide(double normalFov, double normalDistance, byte variant) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        // -1 is below the VR minimums, so the VR values stay at 140 and 750; the degree check
        // passes, so this overload starts at 0 rather than -90.
        if (-1.0 >= mVRMinFov && -1.0 <= mVRMaxFov) {
            mVRFov = -1.0;
        }
        if (-1.0 >= mVRMinDistance && -1.0 <= mVRMaxDistance) {
            mVRDistance = -1.0;
        }
        if (0.0 >= mMinDegreeX && 0.0 <= mMaxDegreeX) {
            mDegreeX = 0.0;
        }
    }

    @Override
    protected final void initDefaults() {
        mNormalFov = 148;
        mNormalMinFov = 100;
        mNormalMaxFov = 148;
        mVRFov = 140;
        mVRMinFov = 90;
        mVRMaxFov = 140;
        mNormalDistance = 750;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 750;
        mVRDistance = 750;
        mVRMinDistance = 650;
        mVRMaxDistance = 750;
        mDegreeX = -90;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
    }

}
