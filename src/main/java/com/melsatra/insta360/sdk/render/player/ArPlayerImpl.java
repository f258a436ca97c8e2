/*
 * Adapts ARPlayer to the org.b.g.d.b player interface. It keeps its own PlayerState to decide
 * which calls reach the native player, and forwards ARPlayer callbacks to the PlayerHost and the
 * optional listeners. The constructor starts in IDLE and calls reset(), which builds a fresh
 * ARPlayer, wires its callbacks and moves to INITIALIZED. A setDataSource overload then starts
 * async preparation (PREPARING), onPrepared moves to PREPARED, and f(), j(), resume(), seekTo and
 * stopPlayback move between STARTED and PAUSED; release() tears everything down. Playback listener
 * notifications and the 50 ms progress tick are posted to one main-looper handler.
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

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.insta360.arutils.utils.Logger;

import java.io.FileDescriptor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

final class ArPlayerImpl implements org.b.g.d.b, Runnable {
    /**
     * Created once in the constructor and returned by getExtras; nothing in this class puts values
     * into it.
     */
    private Bundle extras;
    /**
     * Null after a successful release() until reset() runs again; every public method checks it
     * before use.
     */
    ARPlayer player;
    PlayerHost host;
    private org.b.g.d.b.a completionListener;
    private org.b.g.d.b.b_2 errorListener;
    org.b.g.d.b.f playbackListener;
    private org.b.g.d.b.d preparedListener;
    private org.b.g.d.b.e extraListener;
    private org.b.g.d.b.c infoListener;


    /**
     * Read only by the completion callback and never passed to ARPlayer itself.
     */
    private boolean looping = false;
    /**
     * Turned into a mute flag when preparation finishes: 0 or less mutes, any positive value
     * unmutes.
     */
    float volume = 1.0F;
    /**
     * Changed through setState, except for the direct writes in reset(), release() and the
     * setDataSource methods.
     */
    private PlayerState state;
    /**
     * Bound to the main looper; each new ARPlayer is given this handler's looper.
     */
    private Handler handler;


    public ArPlayerImpl(PlayerHost host) {
        state = PlayerState.IDLE;
        extras = new Bundle();
        this.host = host;
        handler = new Handler(Looper.getMainLooper());
        reset();

    }


    /**
     * 每 50ms 回调一次播放进度
     */
    @Override
    public final void run() {
        // Reports only while c() is true. The tick keeps rescheduling itself until release() removes it.
        if (playbackListener != null) {
            if (c()) {
                playbackListener.a(getCurrentPosition(), getDuration());
            }
        }
        handler.postDelayed(this, 50);
    }

    @Override
    public final void reset() {
        handler.postDelayed(this, 50);
        if (player != null) {
            try {
                player.stop();
                setState(PlayerState.STOPPED);
            } catch (Exception e) {
                Logger.error("error", "InstaARPlayer release has error !!!");
            }
            try {
                player.release();
                player = null;
            } catch (Exception e) {
                Logger.error("error", "InstaARPlayer release has error !!!");
            }
        }
        player = new ARPlayer(null, handler.getLooper());
        // This direct write bypasses setState, so reset() leaves ERROR even though the stop above
        // went through setState.
        state = PlayerState.INITIALIZED;
        // Marks ERROR, then notifies the host with the what code and then the error listener;
        // later setState calls are refused until reset() or a setDataSource call writes state
        // directly.
        player.setOnErrorListener(new ARPlayer.OnErrorListener() {
            @Override
            public final void onError(ARPlayer mp, int what, int extra) {
                Logger.info("InstaARPlayer", "(what, extra)=(" + what + "," + extra + ")");
                setState(PlayerState.ERROR);
                if (host != null) {
                    host.onError(what);
                }
                if (errorListener != null) {
                    errorListener.a();
                }
            }
        });

        player.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(ARPlayer mp) {
                Logger.info("InstaARPlayer", "onCompletion:" + mp.isPlaying());

                // Set first so the seekTo(0) calls below pass the seek state check.
                setState(PlayerState.PLAYBACKCOMPLETED);

                // Looping rewinds to 0, starts the player again and marks STARTED.
                if (looping) {
                    seekTo(0);
                    mp.start();
                    setState(PlayerState.STARTED);
                } else {

                    // A non-looping end rewinds to 0, then sets STARTED only so that j() passes
                    // its STARTED check and pauses the player. The explicit PAUSED covers the case
                    // where canPause() is false and j() changed nothing. Progress is then reported
                    // as duration over duration before the completion listener runs.
                    if (player != null) {
                        seekTo(0);
                        setState(PlayerState.STARTED);
                        j();
                        setState(PlayerState.PAUSED);
                    }
                    if (playbackListener != null) {
                        playbackListener.a(getDuration(), getDuration());
                    }
                    if (completionListener != null) {
                        completionListener.a();
                    }
                }
            }
        });

        player.setOnSeekCompleteListener(new ARPlayer.OnSeekCompleteListener() {
            @Override
            public final void onSeekComplete(ARPlayer mp) {
                Logger.info("InstaARPlayer", "onSeekComplete:" + mp.isPlaying());
            }
        });
        player.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(ARPlayer mp) {
                Logger.info("InstaARPlayer", "setOnPreparedListener:" + mp.isPlaying());
                // The host is notified before preparedListener, and the mute flag is applied only
                // after both return.
                setState(PlayerState.PREPARED);
                if (host != null) {
                    host.onPrepared();
                }
                if (preparedListener != null) {
                    preparedListener.a();
                }
                float volume = ArPlayerImpl.this.volume;
                Logger.info("InstaARPlayer", "setVolume");
                Logger.info("AudioManager", "setVolume:" + volume);

                ArPlayerImpl.this.volume = volume;

                if (player != null) {
                    if (volume <= 0) {
                        player.setMute(true);
                    } else {
                        player.setMute(false);
                    }
                }
            }
        });

        player.setOnInfoListener(new ARPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(ARPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.a(what, extra);
                }
                return false;
            }
        });

        player.setOnBufferingUpdateListener(new ARPlayer.OnBufferingUpdateListener() {
            @Override
            public final void onBufferingUpdate(ARPlayer mp, int percent) {

            }
        });

        player.setOnRenderingFpsUpdateListener(new ARPlayer.OnRenderingFpsUpdateListener() {
            @Override
            public final void onRenderingFpsUpdate(ARPlayer mp, int fps) {
                if (extraListener!= null){
                    extraListener.a(fps);
                }
            }
        });

    }

    /**
     * Once ERROR is set, this refuses every change. Only the direct writes in reset(), release() and the
     * setDataSource methods move state away from it.
     */
    private void setState(PlayerState state) {
        if (this.state != PlayerState.ERROR) {

            this.state = state;
        } else {
            logError(" can't set player state to " + state);
        }

    }

    @Override
    public final void setSurface(Surface surface) {
        Log.i("InstaARPlayer", "onCreateSurface :" + surface);
        // Without a player the surface is dropped; nothing stores it for a later reset().
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public final void releaseSurface(Surface surface) {
        Log.i("InstaARPlayer", "onReleaseSurface :" + surface);
        // The argument is only logged; the player's surface is cleared whichever surface is
        // passed.
        if (player != null) {
            player.setSurface(null);
        }
    }

    /**
     * Reports ARPlayer.isPlaying() only in STARTED, PAUSED or PLAYBACKCOMPLETED. In PREPARED,
     * PREPARING or ERROR it returns false even if the native player runs, which also keeps the
     * tick from reporting.
     */
    @Override
    public final boolean c() {
        return player != null && (state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACKCOMPLETED) ? player.isPlaying() : false;
    }

    public final long getDuration() {
        return player != null ? (long) (int) player.getDuration() : (long) 0;
    }

    @Override
    public final int getCurrentPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Null when there is no player or when the gyro buffer does not decode as UTF-8.
     */
    @Override
    public final String getFrameInfo() {
        return player != null ? (decodeUtf8(player.getGyro())) : null;
    }

    /**
     * Decodes from the buffer's position to its limit, which leaves the position at the limit.
     * flip() then sets the limit to that position and rewinds to 0, so the same bytes can be read
     * again. Any failure is printed and yields null.
     */
    private static String decodeUtf8(ByteBuffer byteBuffer) {
        String ret = null;
        try {
            CharsetDecoder charsetDecoder = Charset.forName("UTF-8").newDecoder();
            CharBuffer charBuffer = charsetDecoder.decode(byteBuffer);
            ((Buffer) byteBuffer).flip();
            ret = charBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stops the progress tick, clears all listeners before release, and leaves state IDLE with no
     * player. Until reset() creates a new player, every call is a no-op. If release throws, player
     * stays set and state is unchanged.
     */
    @Override
    public final void release() {
        Logger.info("InstaARPlayer", "destroy");
        if (player != null) {
            // The tick is removed only here and only when a player exists, so a call with no
            // player leaves it running.
            if (handler != null)
                handler.removeCallbacks(this);


            try {
                player.stop();
            } catch (Exception e) {
                Logger.error("error", "InstaARPlayer release has error !!!");
            }
            try {
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.setOnCompletionListener(null);
                player.setOnSeekCompleteListener(null);
                player.setOnInfoListener(null);
                player.setOnRenderingFpsUpdateListener(null);
                player.setOnBufferingUpdateListener(null);
                player.release();

                state = PlayerState.IDLE;
                player = null;
            } catch (Exception e) {
                Logger.error("error", "InstaARPlayer release has error !!!");
            }

            // Posted even when the release steps threw, so the playback listener still hears the
            // stop.
            post(new Runnable() {
                @Override
                public final void run() {
                    if (playbackListener != null) {
                        playbackListener.a();
                    }
                }
            });
        }
    }

    @Override
    public final void setDataSource(String path) throws Throwable {
        Logger.info("InstaARPlayer", "setDataSource :" + path);


        if (player != null) {
            if (host != null) {
                // The volume of the music stream is only logged here.
                AudioManager audioManager = (AudioManager) host.getContext().getSystemService("audio");
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Logger.info("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }
            player.setDataSource(path);
            // The source reaches the player in any state, but preparation starts only from
            // INITIALIZED or ERROR. The direct PREPARING write bypasses setState, which is how
            // ERROR is left here. A later call while PREPARING or beyond only logs, with the new
            // source already handed to ARPlayer.
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }

        }
    }

    @Override
    public final void setDataSource(Context context, Uri uri) throws Throwable {
        Logger.info("InstaARPlayer", "setDataSource :" + uri.toString());

        if (player != null) {
            if (host != null) {
                // "audio" is the value of Context.AUDIO_SERVICE.
                AudioManager audioManager = (AudioManager) host.getContext().getSystemService("audio");
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Logger.info("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }
            player.setDataSource(context, uri);
            // Same state rule for preparation as the path overload.
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }

        }
    }

    @Override
    public final void setDataSource(FileDescriptor fileDescriptor, long offset, long length) throws Throwable {

        Logger.info("InstaARPlayer", "setDataSource :" + fileDescriptor.toString());

        if (player != null) {
            if (host != null) {
                AudioManager audioManager = (AudioManager) host.getContext().getSystemService("audio");
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Logger.info("AudioManager", "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max:" + maxVolume);
            }
            player.setDataSource(fileDescriptor, offset, length);
            // Same state rule for preparation as the path overload.
            if (state == PlayerState.INITIALIZED || state == PlayerState.ERROR) {
                player.prepareAsync();
                state = PlayerState.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }

        }
    }

    /**
     * Starts from PREPARED, PAUSED or PLAYBACKCOMPLETED and then posts playbackListener.b(); any
     * other state only logs, with no listener call.
     */
    @Override
    public final void f() {
        Logger.info("InstaARPlayer", "start");
        if (player != null) {
            if (state == PlayerState.PREPARED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACKCOMPLETED) {
                player.start();
                setState(PlayerState.STARTED);
                this.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (playbackListener != null) {
                            playbackListener.b();
                        }
                    }
                });
            } else {
                logError(" can't to start!!");
            }
        }
    }

    /**
     * Does not stop ARPlayer. It seeks to 0 first, then uses the same STARTED, j(), PAUSED
     * sequence as completion to leave the player paused. The seek runs before the state check, so
     * in INITIALIZED or PREPARING it only logs. playbackListener.a() is posted in every state.
     */
    @Override
    public final void stopPlayback() {
        Log.i("InstaARPlayer", "stop");
        if (player != null) {
            seekTo(0);
            if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACKCOMPLETED) {
                setState(PlayerState.STARTED);
                j();
                setState(PlayerState.PAUSED);
            }
            this.post(new Runnable() {
                @Override
                public final void run() {
                    if (playbackListener != null) {
                        playbackListener.a();
                    }
                }
            });
        }
    }

    @Override
    public final void a(boolean looping) {
        Logger.info("InstaARPlayer", "setLooping:" + looping);
        this.looping = looping;
    }

    /**
     * Seeks only in PREPARED, STARTED, PAUSED or PLAYBACKCOMPLETED, and only when
     * canSeekBackward() is true, whatever the direction of the target. A refusal in INITIALIZED
     * logs one line; any other refused state gets the bannered logError output.
     */
    @Override
    public final void seekTo(int position) {
        Logger.info("InstaARPlayer", "pre seekTo :" + position);
        if (player != null) {
            if (!(state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACKCOMPLETED) || !player.canSeekBackward()) {
                if (state == PlayerState.INITIALIZED) {
                    Logger.error("error", "mState:" + state + " can't seekto position!!" + position);
                } else {
                    logError(" can't seekto position!!" + position);
                }

            } else {
                Logger.info("InstaARPlayer", "seekTo :" + position);
                Logger.info("InstaARPlayer", "onPositionChanged seekTo" + position);
                player.seekTo(position);
                Logger.info("InstaARPlayer", "onPositionChanged getCurrentPosition" + player.getCurrentPosition());
            }
        }
    }

    /**
     * Prints the message between two banner lines, prefixed with the current state.
     */
    private void logError(String message) {
        Logger.error("error", "========================================");
        Logger.error("error", "====mState:" + state + message);
        Logger.error("error", "========================================");
    }

    /**
     * Handler.post queues the runnable even when called on the main thread, so listener calls run
     * after the current method returns.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Listener fields are read when each event fires, so replacing or nulling one affects only
     * later events; none of them is handed to ARPlayer.
     */
    @Override
    public final void setPlaybackListener(org.b.g.d.b.f l) {
        this.playbackListener = l;
    }

    @Override
    public final void setErrorListener(org.b.g.d.b.b_2 l) {
        this.errorListener = l;
    }

    @Override
    public final void setPreparedListener(org.b.g.d.b.d l) {
        this.preparedListener = l;
    }

    @Override
    public final void setCompletionListener(org.b.g.d.b.a l) {
        this.completionListener = l;
    }

    @Override
    public final void setInfoListener(org.b.g.d.b.c l) {
        this.infoListener = l;
    }

    @Override
    public final void setExtraListener(org.b.g.d.b.e l) {
        this.extraListener = l;
    }
    @Override
    public final Bundle getExtras() {
        return extras;
    }
    /**
     * Options go straight to the current ARPlayer and are dropped when there is none; reset()
     * creates a new player and nothing here sets them again.
     */
    @Override
    public final void setOption(String name, int value) {
        if (player!= null)
        player.setOption(name, value);
    }

    /**
     * Sets the named option to true on the current player, under the same rules as setOption.
     */
    @Override
    public final void setFlag(String file) {
        if (player!= null)
        player.setOption(file,true);
    }

    /**
     * Pauses only from STARTED and only when canPause() allows. PAUSED is set before
     * playbackListener.c() is posted; completion and stopPlayback set STARTED first to pass this
     * check.
     */
    @Override
    public final void j() {
        if (player != null) {
            if (state == PlayerState.STARTED && player.canPause()) {
                Logger.info("InstaARPlayer", "pause");
                player.pause();
                setState(PlayerState.PAUSED);
                this.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (playbackListener != null) {
                            playbackListener.c();
                        }
                    }
                });
            } else {
                logError(" can't to pause!!");
            }

        }
    }

    /**
     * Like f() but without the error log: in a state that cannot start, nothing reaches ARPlayer,
     * yet playbackListener.b() is still posted.
     */
    @Override
    public final void resume() {
        Logger.info("InstaARPlayer", "resume");
        if (player != null) {
            if (state == PlayerState.PREPARED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACKCOMPLETED) {
                player.start();
                setState(PlayerState.STARTED);
            }
            this.post(new Runnable() {
                @Override
                public final void run() {
                    if (playbackListener != null) {
                        playbackListener.b();
                    }
                }
            });
        }
    }
}
