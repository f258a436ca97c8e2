/*
 * Holds camera parameters for a preset in two parallel sets, one for render mode 0 and one for
 * every other mode. Each set has a current value with min and max bounds for field of view and for
 * distance, and there is also a vertical degree with its own bounds. The constructor sets the
 * degree bounds and an unset FOV limit, then calls the subclass initDefaults, so subclass
 * constructors run their range checks against those defaults. getViewMatrix combines the stored
 * degree with the caller's rotation.
 */
package com.melsatra.insta360.sdk.render.fov;

import com.melsatra.insta360.sdk.render.effect.EulerAngles;

import java.io.Serializable;

public abstract class FovBase implements FovProvider, Serializable {

    public double mNormalFov;
    protected double mNormalMinFov, mNormalMaxFov;
    protected double mVRFov;
    protected double mVRMinFov, mVRMaxFov;

    public double mNormalDistance;
    protected double mNormalMinDistance, mNormalMaxDistance;
    protected double mVRDistance;
    protected double mVRMinDistance, mVRMaxDistance;

    protected double mDegreeX;
    protected double mMinDegreeX, mMaxDegreeX;
    /**
     * Double.MAX_VALUE means no limit; getViewMatrix then keeps the incoming angle instead.
     */
    protected double mFovLimit;

    public FovBase() {
        mFovLimit = Double.MAX_VALUE;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;
        initDefaults();
    }

    protected abstract void initDefaults();

    // Render mode 0 selects the normal values, any other mode the VR values.
    @Override
    public final double getFov(int renderMode) {
        return renderMode == 0 ? mNormalFov : mVRFov;
    }

    @Override
    public final double getMaxFov(int renderMode) {
        return renderMode == 0 ? mNormalMaxFov : mVRMaxFov;
    }

    @Override
    public final double getMinFov(int renderMode) {
        return renderMode == 0 ? mNormalMinFov : mVRMinFov;
    }

    @Override
    public final double getDistance(int renderMode) {
        return renderMode == 0 ? mNormalDistance : mVRDistance;
    }

    @Override
    public final double getMaxDistance(int renderMode) {
        return renderMode == 0 ? mNormalMaxDistance : mVRMaxDistance;
    }

    @Override
    public final double getMinDistance(int renderMode) {
        return renderMode == 0 ? mNormalMinDistance : mVRMinDistance;
    }

    @Override
    public final void centerDegreeX() {
        // Resets only when zero lies within the bounds; with the default -90 to 90 it always
        // resets, while bounds of 10 to 90 would leave the degree unchanged.
        if (mMinDegreeX <= 0 && mMaxDegreeX >= 0) {
            mDegreeX = 0;
        }
    }

    @Override
    public final double getMaxDegreeX() {
        return mMaxDegreeX;
    }

    @Override
    public final double getMinDegreeX() {
        return mMinDegreeX;
    }

    @Override
    public org.b.h.b getViewMatrix(org.b.h.b currentRotation) {
        // The new rotation takes its first angle from mDegreeX in radians, its second from
        // mFovLimit when one is set or else the caller's first angle, and its third from the
        // caller's second angle.
        double[] eulerAngleCur = EulerAngles.toEulerAngles(currentRotation);
        return EulerAngles.fromEulerAngles(Math.toRadians(mDegreeX), mFovLimit != Double.MAX_VALUE ? Math.toRadians(mFovLimit) : eulerAngleCur[0], eulerAngleCur[1]);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mNormalFov=" + mNormalFov +
                ", mNormalMinFov=" + mNormalMinFov +
                ", mNormalMaxFov=" + mNormalMaxFov +
                ", mVRFov=" + mVRFov +
                ", mVRMinFov=" + mVRMinFov +
                ", mVRMaxFov=" + mVRMaxFov +
                ", mNormalDistance=" + mNormalDistance +
                ", mNormalMinDistance=" + mNormalMinDistance +
                ", mNormalMaxDistance=" + mNormalMaxDistance +
                ", mVRDistance=" + mVRDistance +
                ", mVRMinDistance=" + mVRMinDistance +
                ", mVRMaxDistance=" + mVRMaxDistance +
                ", mDegreeX=" + mDegreeX +
                ", mMinDegreeX=" + mMinDegreeX +
                ", mMaxDegreeX=" + mMaxDegreeX +
                '}';
    }
}
