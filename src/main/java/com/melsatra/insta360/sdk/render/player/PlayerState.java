/*
 * Lifecycle states that ArPlayerImpl checks before passing calls to its player.
 */
package com.melsatra.insta360.sdk.render.player;

public enum PlayerState {
    IDLE,
    INITIALIZED,
    PREPARED,
    STARTED,
    STOPPED,
    PAUSED,
    PREPARING,
    PLAYBACKCOMPLETED,
    ERROR,
    END,
}
