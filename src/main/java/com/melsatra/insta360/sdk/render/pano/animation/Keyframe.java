/*
 * Base for the keyframes: setProgress maps the runner's overall progress into this keyframe's own
 * from..to window, calls onStart once on the first progress inside it, and passes the interpolated
 * fraction to applyProgress.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.interpolation.LinearInterpolator;

import java.io.Serializable;

public abstract class Keyframe implements Tweenable, Serializable {
    protected double to;
    protected double from;
    protected Interpolator interpolator;
    protected boolean started;

    public abstract void onStart();

    public Keyframe() {
        this.interpolator = new LinearInterpolator();
        this.from = 0.0D;
        this.to = 1.0D;
    }

    @Override
    public final void setProgress(double progress) {
        double start = this.from;
        double end = this.to;
        // The default window is 0 to 1, so fraction equals progress. With from 0.5 and to 1.0,
        // progress 0.75 gives 0.5; progress outside the window gives -1 and nothing is applied.
        float fraction = (float)(progress >= start && progress <= end ? (progress - start) / (end - start) : -1.0D);
        if (fraction >= 0.0F && fraction <= 1.0F) {
            // onStart runs before the first applyProgress so subclasses can take starting values
            // and swap the interpolator in time for that same call.
            if (!this.started) {
                this.started = true;
                this.onStart();
            }

            this.applyProgress((double)this.interpolator.getInterpolation(fraction));
        }

    }

    @Override
    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
