package com.melsatra.insta360.sdk.render.interpolation;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Identity easing: the output equals the input, so values outside 0 to 1 pass through unchanged.
 */
public final class LinearInterpolator implements Interpolator, Serializable {

    /**
     * Returns the same time index passed to the method
     *
     * @param t a time index between 0-1
     * @return the same time index, value between 0-1
     */
    @Override
    public final float getInterpolation(float t) {
        return t;
    }
}
