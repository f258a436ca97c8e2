/*
 * Pauses the player while an animation runs and restarts it on end or cancel, but only when it was
 * playing at the start. It forwards every lifecycle callback to an optional delegate after its own
 * handling. Each update with a nonzero animated value replaces current with a step from current
 * toward target. Updates are ignored while active is false.
 */
package com.melsatra.insta360.sdk.render.fov;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.melsatra.insta360.sdk.render.player.PlayerController;

public final class FovAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private boolean active;
    private org.b.h.b current;
    private org.b.h.b target;
    private PlayerController controller;
    /**
     * True only when onAnimationStart paused a playing controller; end and cancel read it so a
     * player that was already paused stays paused.
     */
    private boolean wasStarted;
    private Animator.AnimatorListener delegate;

    @Override
    public final void onAnimationStart(Animator animator) {
        wasStarted = false;
        if (controller != null && controller.isPlaying()) {
            controller.pause();
            wasStarted = true;
        }
        if (delegate != null) {
            delegate.onAnimationStart(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (controller != null && wasStarted) {
            controller.start();
        }
        if (delegate != null) {
            delegate.onAnimationEnd(animator);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        if (controller != null && wasStarted) {
            controller.start();
        }
        if (delegate != null) {
            delegate.onAnimationCancel(animator);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        if (delegate != null) {
            delegate.onAnimationRepeat(animator);
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if(!active)
            return;
        // The animator must produce Float values, since the cast throws otherwise.
        float value = (Float) animation.getAnimatedValue();
        if (value != 0f) {
            // Step the current rotation a fixed fraction toward the target.
            org.b.h.b vector = org.b.h.b.a(current, target, 0.10000000149011612);
            vector.a();
            // Later updates start from this result rather than the original value, so the steps
            // compound toward target.
            current = vector;
        }
    }
}
