/*
 * Owner callbacks for a player; ArPlayerImpl reads the Context for audio logging and forwards
 * errors and preparation.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

/**
 * 创建播放器传入的类，需要实现Player 相关回调
 */
public interface PlayerHost {

    /**
     * 底层播放器引用宿主类，有些操作需要context,比如获取音量信息
     */
    Context getContext();

    void onError(int error);

    void onPrepared();
}
