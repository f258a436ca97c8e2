/*
 * Lets AnimationRunner drive keyframes through setProgress, which may call applyProgress.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import android.view.animation.Interpolator;

public interface Tweenable {
    void applyProgress(double progress);

    void setProgress(double progress);

    void setInterpolator(Interpolator interpolator);
}
