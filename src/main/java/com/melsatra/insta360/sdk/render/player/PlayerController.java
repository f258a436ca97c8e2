/*
 * A thin front for an org.b.g.d.b player. It does nothing while player is null and uses the
 * player's c() to skip redundant start and pause calls.
 */
package com.melsatra.insta360.sdk.render.player;

import com.melsatra.insta360.arutils.utils.Logger;

public final class PlayerController {
    public org.b.g.d.b player;
    
    public final void setLooping(boolean isLooping) {
        Logger.info("PlayerDelegate", "setLooping");
        if (player != null) {
            player.a(isLooping);
        }
        
    }

    public final boolean isPlaying() {
        return player != null ?(player.c()) : false;
        
    }

    public final void start() {
        Logger.info("PlayerDelegate", "start");

        // Because ArPlayerImpl.c() is false in PREPARED, start still reaches f() right after
        // preparation.
        if (!isPlaying() && player != null) {
            player.f();
        }

    }

    public final void pause() {
        Logger.info("PlayerDelegate", "pause");
        // Pause is forwarded only while c() reports playing.
        if (isPlaying()) {
            if (player != null) {
                player.j();
            }

        }
    }

    public final void seekTo(int ms) {
        Logger.info("PlayerDelegate", "seekTo");
        Logger.info("PlayerDelegate", "onPositionChanged seekTo" + ms);
        if (player != null) {
            player.seekTo(ms);
        }
    }

}
