/*
 * Contract for camera presets: each getter takes a render mode that selects a value set, plus
 * vertical degree bounds and a view rotation.
 */
package com.melsatra.insta360.sdk.render.fov;

public interface FovProvider {

    double getFov(int renderMode);

    double getMaxFov(int renderMode);

    double getMinFov(int renderMode);

    double getDistance(int renderMode);

    double getMaxDistance(int renderMode);

    double getMinDistance(int renderMode);

    void centerDegreeX();

    double getMaxDegreeX();

    double getMinDegreeX();

    org.b.h.b getViewMatrix(org.b.h.b currentRotation);

}
