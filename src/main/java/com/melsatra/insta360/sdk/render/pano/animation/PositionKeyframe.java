/*
 * Starting values are taken in onStart, on the first progress inside the window, so the transition
 * begins from whatever field of view, distance and rotation the scene and renderer hold at that
 * moment, not at construction. Each applyProgress then advances the three child keyframes and
 * writes their values back.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.fov.FovProvider;

import org.b.a_2;

/**
 * 把视场角、Z 距离和旋转过渡到 FovProvider 给出的值的动画
 */
public final class PositionKeyframe extends Keyframe {
    private DoubleKeyframe fovAnimation;
    private DoubleKeyframe zAnimation;
    private Vec3Keyframe quaternionAnimation;
    private FovProvider provider;
    private int renderMode;
    public transient a_2 renderer;
    public transient org.b.d.a scene;

    public PositionKeyframe(a_2 renderer, org.b.d.a camera, FovProvider provider, int renderMode) {
        this.provider = provider;
        this.renderMode = renderMode;
        this.renderer = renderer;
        this.scene = camera;
    }

    @Override
    public final void onStart() {
        // Targets come from the provider for renderMode, starting values from the scene and
        // renderer.l(); DoubleKeyframe takes the end value first.
        this.fovAnimation = new DoubleKeyframe(provider.getFov(renderMode), this.scene.getFov());
        this.zAnimation = new DoubleKeyframe(provider.getDistance(renderMode), this.scene.offset.distance);
        this.quaternionAnimation = new Vec3Keyframe(provider.getViewMatrix(this.renderer.l()), this.renderer.l());
        // Set inside onStart, so the very first applyProgress already uses the decelerating curve
        // in place of the default linear one.
        this.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public final void applyProgress(double progress) {
        this.fovAnimation.applyProgress(progress);
        this.zAnimation.applyProgress(progress);
        this.quaternionAnimation.applyProgress(progress);

        this.scene.setFov(this.fovAnimation.value);
        this.scene.setDistance(this.zAnimation.value);
        this.renderer.a(this.quaternionAnimation.value);
    }
}
