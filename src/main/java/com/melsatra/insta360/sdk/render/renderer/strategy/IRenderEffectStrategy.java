package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

/**
 * How a renderer frames the sphere: field of view per axis, camera distance and start orientation.
 */
public interface IRenderEffectStrategy {
    double getFov(boolean horizontal);

    double getCameraDistance();

    Quaternion changeDefaultOrientation(Quaternion originQuaternion);
}
