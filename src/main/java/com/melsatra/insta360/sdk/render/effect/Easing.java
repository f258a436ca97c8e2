package com.melsatra.insta360.sdk.render.effect;

public final class Easing {

    /**
     * Smooth step over [0, 1]: slow at both ends, 0.5 at 0.5.
     */
    public static float easeInOut(float t) {
        return t * t * (3f - 2f * t);
    }
}
