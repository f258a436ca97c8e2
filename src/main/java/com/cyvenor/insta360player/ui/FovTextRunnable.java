package com.cyvenor.insta360player.ui;

import com.melsatra.insta360.sdk.render.fov.c;

final class FovTextRunnable implements Runnable {
    final PlayerActivity activity;
    final c fovProvider;

    FovTextRunnable(PlayerActivity playerActivity, c fovProvider) {
        this.activity = playerActivity;
        this.fovProvider = fovProvider;
    }

    @Override
    public final void run() {
        // Both values are read for the same vrSide.a() and truncated by the int cast. For example,
        // 95.7 and 60.2 display as "95,60".
        int fov = (int) this.fovProvider.a(this.activity.vrSide.a());
        this.activity.mTvFov.setText(String.valueOf(fov) + "," + String.valueOf((int) this.fovProvider.d(this.activity.vrSide.a())));
    }
}
