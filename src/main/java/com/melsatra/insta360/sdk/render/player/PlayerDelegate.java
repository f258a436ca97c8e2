/*
 * Wraps an optional ISurfacePlayer so playback calls can be made before a player exists: every
 * method checks for null and then does nothing or returns a fallback value. The static makePlayer
 * builds a DefaultSurfacePlayer for a PlayerHost but does not install it, so a caller must pass
 * the result to setPlayer before any call reaches a player. start, stop, pause and resume check
 * isPlaying first, so each one acts only from the matching state.
 */
package com.melsatra.insta360.sdk.render.player;

import android.util.Log;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class PlayerDelegate {

    /**
     * Null until setPlayer is called. destroy leaves it set, so setPlayer is the only way to
     * replace it.
     */
    private ISurfacePlayer player;

    /**
     * Returns a new player on each call and leaves this delegate's player as it was.
     */
    public static ISurfacePlayer makePlayer(PlayerHost playerHost) {
        return new DefaultSurfacePlayer(playerHost);
    }

    public ISurfacePlayer getPlayer() {
        return player;
    }

    public void setPlayer(ISurfacePlayer player) {
        this.player = player;
    }

    public void setLooping(boolean b) {
        Log.i("PlayerDelegate", "setLooping");
        if (player != null) {
            player.setLooping(b);
        }
    }

    /**
     * Reports false while no player is set, so start and resume go ahead and pause and stop take
     * their idle branches.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void start() {
        Log.i("PlayerDelegate", "start");
        if (!isPlaying()) {
            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * A playing player is stopped. A player that is not playing is rewound with seekTo(0) instead.
     */
    public void stop() {
        Log.i("PlayerDelegate", "stop");
        if (isPlaying()) {
            if (player != null) {
                player.stop();
            }
        } else {
            if (player != null) {
                player.seekTo(0);
            }
        }
    }

    public void pause() {
        Log.i("PlayerDelegate", "pause");
        if (isPlaying()) {
            if (player != null) {
                player.pause();
            }
        }
    }

    public void resume() {
        Log.i("PlayerDelegate", "resume");
        if (!isPlaying()) {
            if (player != null) {
                player.resume();
            }
        }
    }

    public void destroy() {
        Log.i("PlayerDelegate", "destroy");
        if (player != null) {
            player.destroy();
        }
    }

    /**
     * -1 means no player is set; getCurrentPosition uses the same marker.
     */
    public long getDuration() {
        Log.i("PlayerDelegate", "getDuration");
        if (player != null) {
            return player.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        Log.i("PlayerDelegate", "getCurrentPosition");
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public void seekTo(int position) {
        Log.i("PlayerDelegate", "seekTo");
        System.out.println("onPositionChanged seekTo" + position);
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        Log.i("PlayerDelegate", "setVolume");
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * With no player the volume reads as 1 rather than as a marker value.
     */
    public float getVolume() {
        Log.i("PlayerDelegate", "getVolume");
        if (player != null) {
            return player.getVolume();
        }
        return 1;
    }

    /**
     * Listeners are passed on only to a player that is already set. One given earlier is not kept,
     * so these setters must come after setPlayer.
     */
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener l) {
        if (player != null) {
            player.setOnStateChangedListener(l);
        }
    }

    public void setOnErrorListener(ISurfacePlayer.OnErrorListener l) {
        if (player != null) {
            player.setOnErrorListener(l);
        }
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener l) {
        if (player != null) {
            player.setOnPreparedListener(l);
        }
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener l) {
        if (player != null) {
            player.setOnSeekCompleteListener(l);
        }
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener l) {
        if (player != null) {
            player.setOnCompletionListener(l);
        }
    }
}
