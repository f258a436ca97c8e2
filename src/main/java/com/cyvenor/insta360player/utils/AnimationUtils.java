/*
 * Static helpers for view animations: setDurationAndOffset applies timing to any Animation, and
 * fadeOut builds an opacity fade, times it through that helper and starts it on the given view.
 */
package com.cyvenor.insta360player.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AnimationUtils {
    public static void setDurationAndOffset(Animation animation, long duration, long startOffset) {
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
    }

    /**
     * Fades alpha from 1 to 0 after waiting offset ms; fillAfter stays at its default, so the view
     * returns to full opacity when the fade ends unless the listener hides it.
     */
    public static void fadeOut(View view, long duration, long offset, Animation.AnimationListener animationListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        setDurationAndOffset(alphaAnimation, duration, offset);
        alphaAnimation.setAnimationListener(animationListener);
        view.startAnimation(alphaAnimation);
    }

    public final int firstCode = 1;
    public final int secondCode = 2;
    public final int negativeCode = -1;
    public final int zeroCode = 0;
    public final int oneCode = 1;
    public final int twoCode = 2;
    public final int threeCode = 3;
    public final int fourCode = 4;
    public final int fiveCode = 5;
    public final int sixCode = 6;
    public final int sevenCode = 7;

}
