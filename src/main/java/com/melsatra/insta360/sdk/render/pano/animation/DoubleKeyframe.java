/*
 * Interpolates one double between two values and leaves the result in value for the owning
 * keyframe to read.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

public final class DoubleKeyframe extends Keyframe {
    private double end;
    private double start;
    private double range;
    double value;

    @Override
    public final void applyProgress(double progress) {
        this.value = this.start + this.range * progress;
    }

    /**
     * The end value comes first: new DoubleKeyframe(90, 60) gives range 30, so progress 0.5 yields
     * 75.
     */
    public DoubleKeyframe(double end, double start) {
        this.end = end;
        this.start = start;
        this.range = this.end - this.start;
    }

    @Override
    public final void onStart() {
    }
}
