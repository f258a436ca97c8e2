/*
 * Supplies fixed field-of-view and camera-distance values through the render effect interface and
 * returns the default orientation unchanged.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

public class FishEyeStrategy implements IRenderEffectStrategy {

    private double horizontalFov;
    private double verticalFov;
    private double distance;

    /**
     * Uses one field of view for both the horizontal and the vertical axis.
     */
    public FishEyeStrategy(double fov, double distance) {
        this(fov, fov, distance);
    }

    public FishEyeStrategy(double fov) {
        this(fov, fov, 300);
    }

    /**
     * Defaults to 90 on both axes and a camera distance of 300.
     */
    public FishEyeStrategy() {
        this(90, 90, 300);
    }

    public FishEyeStrategy(double horizontalFov, double verticalFov, double distance) {
        this.horizontalFov = horizontalFov;
        this.verticalFov = verticalFov;
        this.distance = distance;
    }

    @Override
    public double getFov(boolean horizontal) {
        return horizontal ? horizontalFov : verticalFov;
    }

    @Override
    public double getCameraDistance() {
        return distance;
    }

    /**
     * Returns the same quaternion object, so the caller's default orientation stays in effect.
     */
    @Override
    public Quaternion changeDefaultOrientation(Quaternion originQuaternion) {
        return originQuaternion;
    }
}
