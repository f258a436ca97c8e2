/*
 * Wraps an android.media.MediaPlayer behind the org.b.g.d.b player interface, using
 * tracked-PlayerState guards like those in IjkPlayerImpl. reset() builds the player, wires its
 * callbacks and starts a 50 ms main-looper poll, in which run() reports position and duration
 * while playing. Calls follow setDataSource, the prepared callback, then f(), j(), resume(),
 * seekTo or stopPlayback, and finally release(). Unlike the ijkplayer wrapper, c() asks the player
 * only in playing-related states, the stored volume is applied on prepare, completion also reports
 * a final position equal to the duration, and getDuration() is a method of its own.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.insta360.arutils.utils.Logger;

import java.io.FileDescriptor;

/**
 * <p>Warning: the control methods (such as start, pause, seek) only take effect
 * when the player's state allows them; otherwise the invalid state is logged.</p>
 */
final class MediaPlayerImpl implements Runnable, org.b.g.d.b {

    // the underlying media player
    private MediaPlayer mediaPlayer;

    // the host of the player
    private PlayerHost host;

    // the playback listener
    org.b.g.d.b.f playbackListener;

    // the completion listener
    private org.b.g.d.b.a completionListener;

    // the prepared listener
    private org.b.g.d.b.d preparedListener;

    // the error listener
    private org.b.g.d.b.b_2 errorListener;

    // the information listener
    private org.b.g.d.b.c infoListener;

    // the looping flag
    private boolean looping = false;

    // the volume
    private float volume = 1.0f;

    // the extras
    private Bundle extras = new Bundle();

    // the handler used to notify others in main looper
    private Handler handler;
    /**
     * Lifecycle state read by every guard here, including those in c(), getDuration() and
     * getCurrentPosition(), so the platform player is queried only in the listed states. It starts
     * IDLE, becomes INITIALIZED in reset() and returns to IDLE after a clean release().
     */
    private PlayerState state = PlayerState.IDLE;


    /**
     * The host must be set before reset() because the callbacks and setDataSource use it;
     * setDataSource dereferences it unchecked. The handler is bound to the main looper, so the
     * poll and all posted notifications run on the main thread.
     */
    public MediaPlayerImpl(PlayerHost host) {
        this.host = host;
        this.handler = new Handler(Looper.getMainLooper());
        reset();
    }

    // (re)creates the underlying player
    @Override
    public void reset() {

        // run() reposts itself, so this starts a poll that only release() cancels; each call of reset()
        // posts one more.
        handler.postDelayed(this, 50);

        // Tears down the previous player first. A failing stop() is logged and ignored, so
        // release() still runs on the old instance before the field is cleared.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                state = PlayerState.STOPPED;
            } catch (Exception e) {
                Logger.error("error", "MediaPlayer release has error !!!");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A fresh player always leaves reset() in INITIALIZED, one of the two states, with ERROR,
        // from which setDataSource starts preparing.
        mediaPlayer = new MediaPlayer();
        state = PlayerState.INITIALIZED;


        // setup the error listener
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false below makes the platform call the completion listener next, which
                // notifies the listeners but keeps ERROR and does not loop.
                Logger.info("InstaMediaPlayer", "(what, extra)=(" + what + "," + extra + ")");
                state = PlayerState.ERROR;
                if (host != null) {
                    host.onError(what);
                }

                if (errorListener != null) {
                    errorListener.a();
                }
                return false;
            }
        });

        // setup the completion listener
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.info("InstaMediaPlayer", "onCompletion:" + c());
                // The error flag is captured before state is overwritten with PLAYBACKCOMPLETED.
                // That overwrite is what lets f() accept the restart when looping.
                boolean errored = state == PlayerState.ERROR;
                state = PlayerState.PLAYBACKCOMPLETED;
                // Looping applies only without an earlier error. An error routed here by the
                // platform therefore never restarts playback and never reaches the looping branch.
                if (looping && !errored) {
                    f();
                    state = PlayerState.STARTED;
                } else {
                    // PAUSED lets a later f() or resume() restart from the end state.
                    state = errored ? PlayerState.ERROR : PlayerState.PAUSED;
                    // c() is posted to the main thread. The final position report and the
                    // completion listener below are called directly within this callback.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (playbackListener != null) {
                                playbackListener.c();
                            }
                        }
                    });
                    if (playbackListener != null) {
                        // State is already PAUSED here, and getDuration() accepts PAUSED, so a
                        // 60000 ms clip reports (60000, 60000) as its final position. In the error
                        // case getDuration() sees ERROR, and both values are 0.
                        playbackListener.a(getDuration() , getDuration());
                    }
                    if (completionListener != null) {
                        completionListener.a();
                    }
                }
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Logger.info("InstaMediaPlayer", "onSeekComplete:" + c());
            }
        });

        // setup the prepared listener
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.info("InstaMediaPlayer", "setOnPreparedListener:" + c());
                // PREPARED opens f(), resume() and seekTo(int); the stored volume is applied to both
                // channels.
                state = PlayerState.PREPARED;
                mediaPlayer.setVolume(volume, volume);
                if (host != null) {
                    host.onPrepared();
                }
                if (preparedListener != null) {
                    preparedListener.a();
                }
            }
        });

        // setup the information listener
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.a(what, extra);
                }
                return false;
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

            }
        });
    }

    @Override
    public void run() {
        // Reports only while c() is true. c() checks the tracked state first and then the player,
        // so nothing is reported while preparing or after release().
        if (playbackListener != null && c()) {
            playbackListener.a(getCurrentPosition(), getDuration());
        }
        // Reposted every 50 ms regardless of state, about 20 ticks a second, until release()
        // removes the callback.
        handler.postDelayed(this, 50);
    }

    @Override
    public Bundle getExtras() {
        // Returns the same Bundle instance on every call, so a caller's changes to it persist in
        // this player.
        return this.extras;
    }

    @Override
    public String getFrameInfo() {
        return null;
    }

    @Override
    public void setSurface(Surface surface) {
        Log.i("InstaMediaPlayer", "onCreateSurface :" + surface);
        // Requires a player: once release() has set it to null this call throws.
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void releaseSurface(Surface surface) {
        Log.i("InstaMediaPlayer", "onReleaseSurface :" + surface);
        // Detaches whatever surface the player holds; the argument is only logged. It needs a
        // player, so it throws after release().
        mediaPlayer.setSurface(null);
    }

    // whether the player is playing
    @Override
    public boolean c() {
        boolean isPlaying = false;
        // The player is asked only in STARTED, PAUSED or PLAYBACKCOMPLETED, and any throwable from
        // isPlaying() is swallowed. So this returns false rather than throwing, for example during
        // PREPARING or after release().
        if (mediaPlayer != null
                && (state == PlayerState.STARTED
                || state == PlayerState.PAUSED
                || state == PlayerState.PLAYBACKCOMPLETED)) {

            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (Throwable t) {

            }
        }
        return isPlaying;
    }

    @Override
    public void release() {
        Logger.info("InstaMediaPlayer", "destroy");
        if (mediaPlayer != null) {
            if (handler != null) {
                // The poll is cancelled before teardown, so run() cannot tick against a stopping
                // player. This happens only when a player exists.
                handler.removeCallbacks(this);
            }

            try {
                mediaPlayer.stop();
                state = PlayerState.STOPPED;
            } catch (Exception e) {
                Logger.error("error", "MediaPlayer release has error !!!");
            }

            try {
                // Listeners are cleared before release() so that no late callback changes state or
                // notifies the host afterwards. If release() throws, the field keeps the player
                // and state stays STOPPED.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.release();
                state = PlayerState.IDLE;
                mediaPlayer = null;
            } catch (Exception e) {
                Logger.error("error", "MediaPlayer release has error !!!");
            }

            // Posted only when a player existed, so a second release() after a clean release sends
            // nothing.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.a();
                    }
                }
            });
        }
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        Logger.info("InstaMediaPlayer", "setDataSource :" + path);
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // host.getContext() is dereferenced here without a null check. The stream volumes are
            // read only for the log; nothing adjusts them.
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:"+currentVolume+" max:"+maxVolume);
            // The source is set before the state is checked. In a wrong state it is still applied,
            // preparation is skipped, and only a log line results. Exceptions from the platform
            // call propagate to the caller.
            mediaPlayer.setDataSource(path);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR ) {
                // prepareAsync returns immediately. PREPARING holds until the prepared callback
                // sets PREPARED or the error callback sets ERROR.
                mediaPlayer.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Logger.info("InstaMediaPlayer", "setDataSource :" + uri.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:"+currentVolume+" max:"+maxVolume);
            // Same sequence as the path overload, with the source given as a Uri together with a
            // context.
            mediaPlayer.setDataSource(context, uri);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                mediaPlayer.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }


    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        Logger.info("InstaMediaPlayer", "setDataSource :" + fd.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:"+currentVolume+" max:"+maxVolume);
            // Only this overload passes a byte range, so the player reads just length bytes
            // starting at offset within the descriptor.
            mediaPlayer.setDataSource(fd, offset, length);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                mediaPlayer.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Logs the tracked state with the rejected action, for example "====mState:PREPARING can't to
     * start!!" for f() during preparation.
     */
    private void reportInvalidState(String message) {

        Logger.error("error", "========================================");
        Logger.error("error", "====mState:" + state + message);
        Logger.error("error", "========================================");
    }

    // start
    @Override
    public void f() {
        Logger.info("InstaMediaPlayer", "start");
        if (mediaPlayer != null){
            // Start is allowed from PREPARED, PAUSED or PLAYBACKCOMPLETED. A call while already
            // STARTED is only logged, so playback is not restarted.
            if (state == PlayerState.PREPARED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                state = PlayerState.STARTED;
                // b() is posted, so the playback listener hears of the start on the main thread on
                // a later turn of its loop.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.b();
                        }
                    }
                });
            } else {
                reportInvalidState(" can't to start!!");
            }
        }
    }

    // stop: rewinds to the beginning and pauses
    @Override
    public void stopPlayback() {
        Logger.info("InstaMediaPlayer", "stop");
        if (mediaPlayer != null){
            // Rewind first; seekTo(0) seeks only in states that allow it and otherwise just logs.
            seekTo(0);
            // PREPARED is not in this list, so a stop right after preparation only tries seekTo(0)
            // and posts a(), leaving state PREPARED. In the listed states STARTED is forced so
            // that j() pauses the player and posts c(), ending in PAUSED.
            if (state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                state = PlayerState.STARTED;
                j();
                state = PlayerState.PAUSED;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.a();
                    }
                }
            });
        }
    }

    @Override
    public void a(boolean looping) {
        Logger.info("InstaMediaPlayer", "setLooping:"+looping);
        // The flag is only stored. The completion callback reads it to decide between restarting
        // through f() and reporting completion.
        this.looping = looping;
    }

    @Override
    public void seekTo(int position) {
        Logger.info("InstaMediaPlayer", "seekTo :" + position);
        if (mediaPlayer != null) {
            // Seeking is limited to PREPARED, STARTED, PAUSED and PLAYBACKCOMPLETED. INITIALIZED
            // is logged at info level; every other state goes through reportInvalidState.
            if (state == PlayerState.PREPARED
                    || state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                Logger.info("InstaMediaPlayer", "onPositionChanged seekTo"+position);
                mediaPlayer.seekTo(position);
                Logger.info("InstaMediaPlayer", "onPositionChanged getCurrentPosition"+mediaPlayer.getCurrentPosition());
            } else if (state == PlayerState.INITIALIZED) {
                Logger.info("error", "mState:" + state + " can't seekto position!!");
            } else {
                reportInvalidState(" can't seekto position!!");
            }
        }
    }

    /**
     * Returns the platform duration in milliseconds, or 0 without a player or outside STARTED,
     * PAUSED and PLAYBACKCOMPLETED. For example, in PREPARED it returns 0 even though the player
     * knows the length. run() and the completion callback both use it.
     */
    public long getDuration() {
        long duration = 0;
        if (mediaPlayer != null) {
            if (state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                duration = mediaPlayer.getDuration();
            }
            duration = (int) duration;
        }
        return duration;
    }

    // current position
    @Override
    public int getCurrentPosition() {
        // Returns 0 without a player or outside STARTED, PAUSED and PLAYBACKCOMPLETED. For
        // example, right after preparation it returns 0 even if seekTo already moved the player.
        long currentPosition = 0;
        if (mediaPlayer != null) {
            if (state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                currentPosition =  mediaPlayer.getCurrentPosition();
            }
            currentPosition = (int) currentPosition;
        }
        return (int)currentPosition;
    }

    // pause
    @Override
    public void j() {
        if (mediaPlayer != null) {
            // Only STARTED can pause. Any other state, PAUSED included, is logged and nothing is
            // posted.
            if (state == PlayerState.STARTED) {
                mediaPlayer.pause();
                state = PlayerState.PAUSED;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.c();
                        }
                    }
                });
            }  else {
                reportInvalidState(" can't to pause!!");
            }
        }
    }

    // resume
    @Override
    public void resume() {
        Logger.info("InstaMediaPlayer", "resume");
        if (mediaPlayer != null) {
            // Unlike f(), a disallowed state is not logged, and b() is posted below whether or not
            // the player started. For example, from PREPARING the listener still receives b().
            if (state == PlayerState.PREPARED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                state = PlayerState.STARTED;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.b();
                    }
                }
            });
        }
    }

    private void postToMain(Runnable r) {
        // Notifications queued here run on the main thread, in the order they were posted.
        handler.post(r);
    }

    /* ***********************************************************
     * below state the interface used to notify others
     * **********************************************************/

    @Override
    public void setPlaybackListener(org.b.g.d.b.f listener) {
        this.playbackListener = listener;
    }

    @Override
    public void setErrorListener(org.b.g.d.b.b_2 listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPreparedListener(org.b.g.d.b.d listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setCompletionListener(org.b.g.d.b.a listener) {
        this.completionListener = listener;
    }

    @Override
    public void setInfoListener(org.b.g.d.b.c listener) {
        this.infoListener = listener;
    }

    @Override
    public void setExtraListener(org.b.g.d.b.e listener) {
        // The extra listener is not stored; only an error is logged.
        Logger.error("InstaMediaPlayer", "this player does not implement this interface!!");
    }

    @Override
    public void setFlag(String text) {

    }

    /**
     * Options passed here are ignored. The platform player is configured only in reset() and
     * setDataSource.
     */
    @Override
    public void setOption(String key, int value) {

    }
}
