package com.cyvenor.insta360player.ui;

import com.melsatra.insta360.sdk.render.fov.FovProvider;

final class FovTextRunnable implements Runnable {
    final PlayerActivity activity;
    final FovProvider fovProvider;

    FovTextRunnable(PlayerActivity playerActivity, FovProvider fovProvider) {
        this.activity = playerActivity;
        this.fovProvider = fovProvider;
    }

    @Override
    public final void run() {
        // Both values are read for the same vrSide.getRenderMode() and truncated by the int cast. For example,
        // 95.7 and 60.2 display as "95,60".
        int fov = (int) this.fovProvider.getFov(this.activity.vrSide.getRenderMode());
        this.activity.mTvFov.setText(String.valueOf(fov) + "," + String.valueOf((int) this.fovProvider.getDistance(this.activity.vrSide.getRenderMode())));
    }
}
