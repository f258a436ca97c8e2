/*
 * Moves the view from one AnimationState to another. Field of view and Z distance always
 * interpolate; the rotation interpolates either as x and y angles or as a quaternion, chosen once
 * in onStart. applyProgress writes the rotation to the renderer, then the field of view and
 * distance to the scene.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import com.melsatra.insta360.sdk.render.effect.EulerAngles;

import org.b.a_2;

public final class ScaleKeyframe extends Keyframe {
    private AnimationState fromState;
    private AnimationState toState;
    private DoubleKeyframe fovAnimation;
    private DoubleKeyframe zAnimation;
    private DoubleKeyframe xAngleAnimation;
    private DoubleKeyframe yAngleAnimation;
    private Vec3Keyframe quaternionAnimation;
    public transient a_2 renderer;
    public transient org.b.d.a scene;

    @Override
    public final String toString() {
        return "FramePropertySwitchAnimation{mToAnimationState=" + this.toState + ", mFromAnimationState=" + this.fromState + "}";
    }

    @Override
    public final void onStart() {
        // A null target quaternion selects the angle path, otherwise the quaternion path.
        // applyProgress tests quaternionAnimation instead, so the choice made here decides its
        // branch.
        if (this.toState.quaternion == null) {
            this.fovAnimation = new DoubleKeyframe(this.toState.fov, this.fromState.fov);
            this.zAnimation = new DoubleKeyframe(this.toState.zDistance, this.fromState.zDistance);
            this.xAngleAnimation = new DoubleKeyframe(this.toState.xAxisAngle, this.fromState.xAxisAngle);
            this.yAngleAnimation = new DoubleKeyframe(this.toState.yAxisAngle, this.fromState.yAxisAngle);
        } else {
            this.fovAnimation = new DoubleKeyframe(this.toState.fov, this.fromState.fov);
            this.zAnimation = new DoubleKeyframe(this.toState.zDistance, this.fromState.zDistance);
            this.quaternionAnimation = new Vec3Keyframe(this.toState.quaternion, this.fromState.quaternion);
        }

    }

    @Override
    public final void applyProgress(double progress) {
        this.fovAnimation.applyProgress(progress);
        this.zAnimation.applyProgress(progress);
        if (this.quaternionAnimation == null) {
            this.xAngleAnimation.applyProgress(progress);
            this.yAngleAnimation.applyProgress(progress);
            // Angles are held in degrees and converted to radians, with the third angle always 0;
            // x 90 and y 0 pass π/2, 0, 0.
            this.renderer.a(EulerAngles.fromEulerAngles(Math.toRadians(this.xAngleAnimation.value), Math.toRadians(this.yAngleAnimation.value), 0.0));
        } else {
            this.quaternionAnimation.applyProgress(progress);
            this.renderer.a(this.quaternionAnimation.value);
        }

        this.scene.setFov(this.fovAnimation.value);
        this.scene.setDistance(this.zAnimation.value);
    }
}
