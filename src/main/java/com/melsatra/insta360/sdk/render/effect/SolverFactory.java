package com.melsatra.insta360.sdk.render.effect;

/**
 * Cameras for the flat projections.
 */
public final class SolverFactory {

    /**
     * A camera on the Z axis whose view just holds a width x height plane at the origin.
     */
    public static org.b.d.a createSolver(String rendererId, int width, int height) {
        org.b.d.a camera = new org.b.d.a(rendererId);
        double distance = Math.max(width, height);
        camera.setFov(Math.toDegrees(2 * Math.atan(height / 2.0 / distance)));
        camera.f(0.1);
        camera.g(distance * 10);
        camera.setDistance(distance);
        return camera;
    }
}
