/*
 * Wraps an IjkMediaPlayer behind the org.b.g.d.b player interface. It keeps its own PlayerState
 * copy of the player's lifecycle, and every control method checks that copy before it touches the
 * player. The constructor calls reset(), which builds a fresh player, wires its callbacks and
 * starts a 50 ms poll on a main-looper handler, so run() can report position and duration while
 * playing. Calls are expected in this order: setDataSource, which starts async preparation; the
 * prepared callback moving to PREPARED; then f(), with j(), resume(), seekTo and stopPlayback in
 * between, and release() last. The host and listeners hear of events straight from the player
 * callbacks or through postToMain.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.insta360.arutils.utils.Logger;

import java.io.FileDescriptor;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * <p>Warning: the control methods (such as start, pause, seek) only take effect
 * when the player's state allows them; otherwise the invalid state is logged.</p>
 */
final class IjkPlayerImpl implements Runnable, org.b.g.d.b {

    // the underlying media player
    private IjkMediaPlayer player;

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
     * Lifecycle state tracked by this class rather than asked of the player. Control methods read
     * it in their guards, and both they and the player callbacks write it. It starts IDLE, becomes
     * INITIALIZED in reset() and returns to IDLE after a clean release().
     */
    private PlayerState state = PlayerState.IDLE;

    /**
     * The host is stored before reset() runs because the callbacks wired there and setDataSource
     * use it. setDataSource dereferences it without a null check, so it must be non-null before a
     * source is set. The handler is bound to the main looper, so the poll and every postToMain
     * runnable run on the main thread.
     */
    public IjkPlayerImpl(PlayerHost host) {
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
        // Tears down any previous player first. stop() and release() sit in separate try blocks,
        // so a failing stop() still lets release() run, and either failure is only logged.
        if (player != null) {
            try {
                player.stop();
                state = PlayerState.STOPPED;
            } catch (Exception e) {
                Logger.error("error", "IJKPlayer release has error !!!");
            }
            try {
                player.release();
            } catch (Exception e) {
                Logger.error("error", "IJKPlayer release has error !!!");
            }
            player = null;
        }

        // A new player always leaves reset() in INITIALIZED, which, together with ERROR, is a
        // state from which setDataSource starts preparing.
        player = new IjkMediaPlayer();
        state = PlayerState.INITIALIZED;
        player.setOption(4, "mediacodec", 1L);
        // Keeps the player from starting by itself once prepared, so playback begins only through
        // f() or resume().
        player.setOption(4, "start-on-prepared", 0);

        // setup the error listener
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.info("InstaIJKPlayer", "(what, extra)=(" + what + "," + extra + ")");
                // ERROR is set before anyone is notified, so host.onError(what) and the error
                // listener already see it. If the completion callback follows, it reads ERROR to
                // skip looping and keep that state.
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
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Logger.info("InstaIJKPlayer", "onCompletion:" + c());
                // The error flag must be read before state is overwritten with PLAYBACKCOMPLETED.
                // That overwrite is what lets f() accept the call when looping.
                boolean errored = state == PlayerState.ERROR;
                state = PlayerState.PLAYBACKCOMPLETED;
                if (looping && !errored) {
                    // Looping restarts through f(), which starts the player from
                    // PLAYBACKCOMPLETED, sets STARTED and posts b() to the playback listener; the
                    // completion listener is not told in this case.
                    f();
                } else {
                    // PAUSED lets a later f() or resume() restart from the end state.
                    state = errored ? PlayerState.ERROR : PlayerState.PAUSED;
                    // These two listeners are called directly on the thread delivering the
                    // completion callback, not through postToMain.
                    if (playbackListener != null) {
                        playbackListener.c();
                    }
                    if (completionListener != null) {
                        completionListener.a();
                    }
                }
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {

            }
        });
        // setup the prepared listener
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.info("InstaIJKPlayer", "onPrepared");
                // PREPARED opens f(), resume() and seekTo(int). Because start-on-prepared is off,
                // the player waits here until one of them is called; host.onPrepared() runs before
                // the prepared listener.
                state = PlayerState.PREPARED;
                if (host != null) {
                    host.onPrepared();
                }
                if (preparedListener != null) {
                    preparedListener.a();
                }
            }
        });
        // setup the information listener
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.a(what, extra);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {

            }
        });
    }

    @Override
    public void run() {
        // Reports only while playing; c() is false when no player exists, so nothing is reported
        // after release().
        if (playbackListener != null && c()) {
            // Duration is read only in STARTED, PAUSED or PLAYBACKCOMPLETED and stays 0 otherwise.
            // The int cast narrows it to the int range, as getCurrentPosition() does for the
            // position.
            long duration = 0;
            if (player != null) {
                if (state == PlayerState.STARTED || state == PlayerState.PAUSED
                        || state == PlayerState.PLAYBACKCOMPLETED) {
                    duration = player.getDuration();
                }
                duration = (int) duration;
            }
            // With the 50 ms delay below, a playing video reports about 20 times a second, for
            // example (1500, 60000) at 1.5 s into a one-minute file.
            playbackListener.a(getCurrentPosition(), duration);
        }
        // Reposting here keeps the poll alive while paused or unprepared; only removeCallbacks in
        // release() stops it.
        handler.postDelayed(this, 50);
    }

    @Override
    public Bundle getExtras() {
        // Returns the same Bundle instance on every call, so changes a caller makes to it persist
        // in this player.
        return this.extras;
    }

    @Override
    public String getFrameInfo() {
        return null;
    }

    /**
     * Requires a player: once release() has set it to null this call throws.
     */
    @Override
    public void setSurface(Surface surface) {
        Log.i("InstaIJKPlayer", "onCreateSurface :" + surface);
        player.setSurface(surface);
    }

    @Override
    public void releaseSurface(Surface surface) {
        Log.i("InstaIJKPlayer", "onReleaseSurface :" + surface);
        // Detaches whatever surface the player holds; the argument is only logged. Like
        // setSurface, this needs a player and throws after release().
        player.setSurface(null);
    }

    @Override
    public boolean c() {
        boolean isPlaying = false;
        // Asks the player directly, whatever the tracked state is. With no player, as after
        // release(), it returns false.
        if (player != null) {
            isPlaying = player.isPlaying();
        }

        return isPlaying;
    }

    @Override
    public void release() {
        Logger.info("InstaIJKPlayer", "destroy");
        if (player != null) {
            // The poll is cancelled first, so run() cannot fire against a player that is being
            // torn down. This happens only when a player exists.
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                player.stop();
                state = PlayerState.STOPPED;
            } catch (Exception e) {
                Log.e("error", "IJKPlayer release has error !!!");
            }
            try {
                // Listeners are cleared before release() so that no late callback changes state or
                // notifies the host after teardown. If release() throws, player stays non-null and
                // state stays STOPPED.
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.setOnCompletionListener(null);
                player.setOnSeekCompleteListener(null);
                player.setOnInfoListener(null);
                player.setOnBufferingUpdateListener(null);
                player.release();
                state = PlayerState.IDLE;
                player = null;
            } catch (Exception e) {
                Log.e("error", "IJKPlayer release has error !!!");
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
        Logger.info("InstaIJKPlayer", "setDataSource :" + path);
        if (player != null) {
            // host.getContext() is dereferenced below with no null check. The music stream volumes
            // are read only to be logged; playback volume is not changed here.
            player.setScreenOnWhilePlaying(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            // The source is handed to the player before the state check. In a wrong state the
            // source is still set, preparation is not started, and only a log line results. A
            // failure inside the player's setDataSource propagates to the caller.
            player.setDataSource(path);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                // prepareAsync returns at once. PREPARING lasts until the prepared callback sets
                // PREPARED or the error callback sets ERROR.
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Logger.info("InstaIJKPlayer", "setDataSource :" + uri.toString());
        if (player != null) {
            player.setScreenOnWhilePlaying(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            player.setDataSource(context, uri);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
        // fd must be non-null, since toString() is called on it for the log before the player is
        // checked.
        Logger.info("InstaIJKPlayer", "setDataSource :" + fd.toString());
        if (player != null) {
            player.setScreenOnWhilePlaying(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.info("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            player.setDataSource(fd);
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                reportInvalidState(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Logs the tracked state along with the rejected operation, for example "====mState:PREPARING
     * can't to start!!" when f() is called during preparation.
     */
    private void reportInvalidState(String message) {
        Logger.error("error", "========================================");
        Logger.error("error", "====mState:" + state + message);
        Logger.error("error", "========================================");
    }

    // start
    @Override
    public void f() {
        Logger.info("InstaIJKPlayer", "start");
        if (player != null) {
            // Start is allowed from PREPARED, PAUSED and PLAYBACKCOMPLETED. From STARTED it is
            // rejected and only logged, so a second call does not restart playback.
            if (state == PlayerState.PREPARED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                player.start();
                state = PlayerState.STARTED;
                // b() is posted rather than called, so the playback listener hears of the start on
                // the main thread, on a later turn of its loop.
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
        Logger.info("InstaIJKPlayer", "stop");
        if (player != null) {
            // Rewind first; seekTo(0) seeks only in states that allow it and otherwise just logs.
            seekTo(0);
            // Setting STARTED first lets j()'s guard pass, so pause() reaches the player and c()
            // is posted even when the tracked state was PREPARED, PAUSED or PLAYBACKCOMPLETED; the
            // state ends as PAUSED. From any other state nothing is paused, yet a() is still
            // posted below.
            if (state == PlayerState.PREPARED
                    || state == PlayerState.STARTED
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
        Logger.info("InstaIJKPlayer", "setLooping:" + looping);
        // The flag is only stored here. The completion callback reads it and restarts through f()
        // when it is true and no error occurred.
        this.looping = looping;
    }

    @Override
    public void seekTo(int position) {
        Logger.info("InstaIJKPlayer", "seekTo :" + position);
        if (player != null) {
            // Seeking is limited to PREPARED, STARTED, PAUSED and PLAYBACKCOMPLETED. INITIALIZED
            // is logged at info level, while other states go through reportInvalidState.
            if (state == PlayerState.PREPARED
                    || state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                Logger.info("InstaIJKPlayer", "onPositionChanged seekTo" + position);
                player.seekTo(position);
                Logger.info("InstaIJKPlayer", "onPositionChanged getCurrentPosition" + player.getCurrentPosition());
            } else if (state == PlayerState.INITIALIZED) {
                Logger.info("error", "mState:" + state + " can't seekto position!!");
            } else {
                reportInvalidState(" can't seekto position!!");
            }
        }
    }

    // current position
    @Override
    public int getCurrentPosition() {
        // Returns 0 without a player or outside STARTED, PAUSED and PLAYBACKCOMPLETED. For
        // example, in PREPARED it returns 0 even after seekTo has moved the player.
        long currentPosition = 0;
        if (player != null) {
            if (state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                currentPosition = player.getCurrentPosition();
            }
            currentPosition = (int) currentPosition;
        }
        return (int) currentPosition;
    }

    // pause
    @Override
    public void j() {
        Logger.info("InstaIJKPlayer", "pause");
        if (player != null) {
            // Only STARTED can pause. Any other state, PAUSED included, is logged and nothing is
            // posted.
            if (state == PlayerState.STARTED) {
                player.pause();
                state = PlayerState.PAUSED;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.c();
                        }
                    }
                });
            } else {
                reportInvalidState(" can't to pause!!");
            }
        }
    }

    // resume
    @Override
    public void resume() {
        Logger.info("InstaIJKPlayer", "resume");
        if (player != null) {
            // Unlike f(), a disallowed state is not logged, and b() is posted below whether or not
            // the player was started. For example, from PREPARING the listener still receives b().
            if (state == PlayerState.PREPARED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.PLAYBACKCOMPLETED) {
                player.start();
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
        // Every listener notification queued here runs on the main thread, in posting order.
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
        Logger.error("InstaIJKPlayer", "this player does not implement this interface!!");
    }

    @Override
    public void setFlag(String text) {

    }

    @Override
    public void setOption(String key, int value) {

    }
}
