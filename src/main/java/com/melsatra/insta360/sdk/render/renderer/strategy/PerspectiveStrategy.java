/*
 * Supplies fixed field-of-view and camera-distance values through the render effect interface and
 * leaves the default orientation as given.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

public class PerspectiveStrategy implements IRenderEffectStrategy {

    private double horizontalFov;
    private double verticalFov;
    private double distance;

    public PerspectiveStrategy(double fov, double distance) {
        this(fov, fov, distance);
    }

    /**
     * The single-argument form uses camera distance 0, unlike the fish-eye strategy's 300.
     */
    public PerspectiveStrategy(double fov) {
        this(fov, fov, 0);
    }

    /**
     * Defaults to 90 on both axes with a camera distance of 0.
     */
    public PerspectiveStrategy() {
        this(90, 90, 0);
    }

    public PerspectiveStrategy(double horizontalFov, double verticalFov, double distance) {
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
     * Hands back the same quaternion object unmodified.
     */
    @Override
    public Quaternion changeDefaultOrientation(Quaternion originQuaternion) {
        return originQuaternion;
    }
}
