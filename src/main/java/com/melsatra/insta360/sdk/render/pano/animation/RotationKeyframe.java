/*
 * Turns the view around an axis by an angle that grows with progress, applying each step as a
 * delta from the previous angle.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import org.b.a_2;

public final class RotationKeyframe extends Keyframe {
    protected org.b.h.b quaternion;
    protected org.b.h.a.b axis;
    protected double angle;
    protected double lastAngle;
    protected double startAngle;
    protected double speed;
    public transient a_2 renderer;

    @Override
    public final void applyProgress(double progress) {
        // Trace with startAngle 0 and speed 360: progress 0.25 gives angle 90 and delta 90;
        // progress 0.5 gives 180 and again delta 90. lastAngle keeps the previous angle for the
        // next delta.
        this.angle = this.startAngle + this.speed * progress;
        this.quaternion.a(this.axis, this.angle - this.lastAngle);
        // Without a renderer, quaternion still receives the delta but nothing is written back.
        if (this.renderer != null) {
            this.quaternion.b(this.renderer.l());
            this.renderer.a(this.quaternion);
        }

        this.lastAngle = this.angle;
    }

    @Override
    public final void onStart() {
    }
}
