/*
 * Interpolates between two org.b.h.b values, replacing value on each call; value is null until the
 * first applyProgress.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

public final class Vec3Keyframe extends Keyframe {
    private org.b.h.b to;
    private org.b.h.b from;
    org.b.h.b value;

    public Vec3Keyframe(org.b.h.b from, org.b.h.b to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public final void applyProgress(double progress) {
        // Callers here pass the target first and the current value second, so a(to, from,
        // progress) receives the current value first.
        this.value = org.b.h.b.a(this.to, this.from, progress);
        this.value.a();
    }

    @Override
    public final void onStart() {
    }
}
