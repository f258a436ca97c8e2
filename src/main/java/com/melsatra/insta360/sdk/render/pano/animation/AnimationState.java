/*
 * Holds one view state at a point in time (field of view, Z distance, two axis angles and three
 * optional quaternions) and orders such states by time. clone() goes through the private copy
 * constructor, which copies the scalars and replaces each non-null quaternion with its f() result,
 * leaving null ones null.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import java.io.Serializable;

public final class AnimationState implements Serializable, Comparable {
    private double time;
    double fov;
    double zDistance;
    double xAxisAngle;
    double yAxisAngle;
    org.b.h.b quaternion;
    private org.b.h.b layer0Quaternion;
    private org.b.h.b layer1Quaternion;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return new AnimationState(this);
    }

    @Override
    public final int compareTo(Object other) {
        // Sorts ascending by time: a state at 2.0 compared with one at 5.0 gives -1. An argument
        // that isn't an AnimationState fails the cast with ClassCastException.
        AnimationState state = (AnimationState)other;
        return state.time > this.time ? -1 : (state.time < this.time ? 1 : 0);
    }

    private AnimationState(AnimationState source) {
        this.fov = source.fov;
        this.zDistance = source.zDistance;
        this.xAxisAngle = source.xAxisAngle;
        this.yAxisAngle = source.yAxisAngle;
        if (source.quaternion != null) {
            this.quaternion = source.quaternion.f();
        }

        if (source.layer0Quaternion != null) {
            this.layer0Quaternion = source.layer0Quaternion.f();
        }

        if (source.layer1Quaternion != null) {
            this.layer1Quaternion = source.layer1Quaternion.f();
        }

        this.time = source.time;
    }

    @Override
    public final String toString() {
        return "AnimationState{mFov=" + this.fov + ", mZDistance=" + this.zDistance + ", mXAxisAngle=" + this.xAxisAngle + ", mYAxisAngle=" + this.yAxisAngle + ", mTime=" + this.time + ", mQuaternion=" + this.quaternion + ", mLayer0Quaternion=" + this.layer0Quaternion + ", mLayer1Quaternion=" + this.layer1Quaternion + "}";
    }
}
