/*
 * Hides two playback paths behind one init, putInput and reset interface. With ARPlayer, image
 * bytes go into a LiveHttpSource whose address the player reads as its data source, and playback
 * begins once the player is prepared. With InstaPlayer, ImageData objects are handed to the player
 * directly. Errors from either path go to the ErrorListener on its Handler, but only while mInited
 * is set and only from the current player, so callbacks from a player that reset replaced are
 * ignored. Call setErrorListener before init, and call reset before calling init again.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.LiveHttpSource;
import com.melsatra.nativeutils.Log;

class PlayerAdapter {

    private static final String TAG = "PlayerAdapter";

    public enum PlayerImpl {
        ARPlayer,
        InstaPlayer
    }

    private ARPlayer mARPlayer;
    private LiveHttpSource mLiveHttpSource;
    private InstaPlayer mInstaPlayer;
    private ErrorListener mErrorListener;
    private Handler mErrorHandler;
    /**
     * Set at the very end of init and cleared by reset; the player listeners use it to ignore
     * events outside that window.
     */
    private boolean mInited;

    public boolean isInited() {
        return mInited;
    }

    public interface ErrorListener {
        void onError(int err);
    }

    public void setErrorListener(ErrorListener listener, Handler handler) {
        mErrorListener = listener;
        mErrorHandler = handler;
    }

    /**
     * For ARPlayer a null formatString and an fps of 0 leave the source defaults in place. For
     * InstaPlayer the format is passed as given and fps is cast to int, e.g. 29.97 becomes 29.
     */
    public void init(Context ctx, Looper looper, PlayerImpl impl, String formatString, double fps, int videoWidth, int videoHeight, Surface surface) {
        if (impl == PlayerImpl.ARPlayer) {
            mARPlayer = new ARPlayer(ctx, looper);
            mARPlayer.setOption("enable_convert_to_yv12", false);
            mARPlayer.setOption("pause_playback_when_no_surface", true);
            mARPlayer.setOption("software_video_decoding_thread_count", 4);
            mARPlayer.setOption("suggest_no_delay", true);
            mARPlayer.setOption("output_renderer_fps", true);

            mLiveHttpSource = new LiveHttpSource();
            if (formatString != null) {
                mLiveHttpSource.setFormat(formatString);
            }
            if (fps != 0.0d) {
                mLiveHttpSource.setFps(fps);
            }
            String sourceAddress = mLiveHttpSource.getAddress();
            mARPlayer.setDataSource(sourceAddress);
            mARPlayer.setSurface(surface);

            Log.info(TAG, "live src addr: " + sourceAddress);
            mARPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(ARPlayer player) {
                    // The identity check drops a late prepared event from a player that reset has
                    // since released and init replaced.
                    if (!mInited || mARPlayer != player) {
                        return;
                    }
                    mARPlayer.start();
                }
            });
            mARPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
                @Override
                public void onError(ARPlayer player, int err, int flags) {
                    if (!mInited || mARPlayer != player) {
                        return;
                    }
                    invokeErrorCallback(err);
                }
            });
            mARPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ARPlayer player) {
                    Log.info(TAG, "player output eos");
                }
            });
            // playback is started from the prepared listener
            mARPlayer.prepareAsync();
        } else {
            mInstaPlayer = new InstaPlayer(looper);
            mInstaPlayer.setPreviewSurface(surface);
            mInstaPlayer.setVideoSize(videoWidth, videoHeight);
            mInstaPlayer.setFormat(formatString);
            mInstaPlayer.setSourceStreamFPS((int) fps);
            mInstaPlayer.setOnErrorListener(new InstaPlayer.OnErrorListener() {
                @Override
                public void onError(InstaPlayer target, int err) {
                    if (!mInited || mInstaPlayer != target) {
                        return;
                    }
                    invokeErrorCallback(err);
                }
            });
            // The InstaPlayer starts at once, while the ARPlayer path waits for its prepared
            // callback.
            mInstaPlayer.start();
        }

        mInited = true;
    }

    /**
     * EOS is queued before the source is stopped so the player sees the end of the stream; both
     * players are released and their fields cleared, allowing a fresh init.
     */
    public void reset() {
        if (mARPlayer != null) {
            mLiveHttpSource.putEOS();
            mLiveHttpSource.stop();
            mLiveHttpSource = null;

            mARPlayer.release();
            mARPlayer = null;
        }

        if (mInstaPlayer != null) {
            mInstaPlayer.release();
            mInstaPlayer = null;
        }
        mInited = false;
    }

    /**
     * Chooses the sink by which player exists: without an InstaPlayer, the raw bytes from
     * data_offset for data_size bytes go to the live source.
     */
    public void putInput(ImageData imageData) {
        if (mInstaPlayer != null) {
            mInstaPlayer.put(imageData);
        } else {
            mLiveHttpSource.put(imageData.data, imageData.data_offset, imageData.data_size);
        }
    }

    /**
     * For the ARPlayer path it returns an object whose ImageInfo carries only the current
     * System.nanoTime() timestamp.
     */
    public SurfaceClient getSurfaceClient() {
        SurfaceClient surfaceClient;
        if (mInstaPlayer != null) {
            surfaceClient = mInstaPlayer;
        } else {
            Log.error(TAG, "todo: stab");
            surfaceClient = new SurfaceClient() {
                @Override
                public ImageInfo getImageInfo() {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.timestampNs = System.nanoTime();
                    return imageInfo;
                }
            };
        }
        return surfaceClient;
    }

    /**
     * Posts to mErrorHandler, so setErrorListener must have supplied both handler and listener
     * before any player reports an error.
     */
    private void invokeErrorCallback(final int err) {
        mErrorHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorListener.onError(err);
            }
        });
    }
}
