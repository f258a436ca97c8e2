/*
 * Animation listener for the right-hand menu of PlayerActivity that keeps the activity's menuState
 * in step: STATE_ANIMATING from the first callback, then STATE_SHOWN once the animation ends.
 */
package com.cyvenor.insta360player.ui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

final class MenuAnimationListener implements Animation.AnimationListener {
    final PlayerActivity activity;

    MenuAnimationListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The panel is made visible and transparent at the start rather than at the end, so it can
        // be seen while it animates.
        this.activity.mRightView.setVisibility(View.VISIBLE);
        this.activity.menuState = PlayerActivity.ViewState.STATE_ANIMATING;
        this.activity.mRightView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.menuState = PlayerActivity.ViewState.STATE_SHOWN;
        // mIvCancel is enabled only after the animation ends, and repeats change nothing.
        this.activity.mIvCancel.setEnabled(true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
