// Stand-in for the ARPlayer JNI wrapper (its native player can't be had): keeps the player state and a playback clock and reports through its listeners on the given looper; it decodes nothing.
package com.melsatra.arplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import media.PlaybackClock;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ARPlayer {
    public static final int MEDIA_ERROR_IO = -1004;

    public interface OnPreparedListener {
        void onPrepared(ARPlayer player);
    }

    public interface OnErrorListener {
        void onError(ARPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(ARPlayer player);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ARPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(ARPlayer player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ARPlayer player, int percent);
    }

    public interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ARPlayer player, int fps);
    }

    /** Loads the player's native libraries; the stand-in has none. */
    public static class NativeLibsLoader {
        public static void load() {
        }
    }

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnInfoListener onInfo;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnRenderingFpsUpdateListener onRenderingFpsUpdate;
    private String path;
    private Context context;
    private Uri uri;
    private FileDescriptor fd;
    private long fdOffset, fdLength;
    private boolean mute;
    private final PlaybackClock clock;

    public ARPlayer(Context context, Looper looper) {
        this.context = context;
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        clock = new PlaybackClock(handler, new Runnable() {
            @Override
            public void run() {
                if (onCompletion != null) onCompletion.onCompletion(ARPlayer.this);
            }
        });
    }

    public void setOption(String name, int value) {
        options.put(name, value);
    }

    public void setOption(String name, boolean value) {
        options.put(name, value);
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setDataSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        this.fd = fd;
        fdOffset = offset;
        fdLength = length;
    }

    public void setSurface(Surface surface) {
        clock.setSurface(surface);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void prepareAsync() {
        if (path == null && uri == null && fd == null) throw new IllegalStateException("no data source");
        final String file = path != null && path.startsWith("/") ? path
                : uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null && !new File(file).exists()) {
                    if (onError != null) onError.onError(ARPlayer.this, 1, MEDIA_ERROR_IO);
                    return;
                }
                clock.prepare(new PlaybackClock.Source() {
                    @Override
                    public void setOn(MediaMetadataRetriever retriever) {
                        if (path != null) retriever.setDataSource(path);
                        else if (uri != null) retriever.setDataSource(context, uri);
                        else retriever.setDataSource(fd, fdOffset, fdLength);
                    }
                }, file);
                if (onPrepared != null) onPrepared.onPrepared(ARPlayer.this);
            }
        });
    }


    public void start() {
        clock.start();
    }

    public void pause() {
        clock.pause();
    }

    public void stop() {
        clock.stop();
    }

    public void seekTo(int msec) {
        clock.seekTo(msec);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(ARPlayer.this);
            }
        });
    }

    public boolean canSeekBackward() {
        return clock.getDuration() > 0;
    }

    public boolean canPause() {
        return true;
    }

    public boolean isPlaying() {
        return clock.isPlaying();
    }

    public long getCurrentPosition() {
        return clock.getCurrentPosition();
    }

    public long getDuration() {
        return clock.getDuration();
    }

    /** The gyro record of the current frame; the stand-in decodes none, so it is empty. */
    public ByteBuffer getGyro() {
        return ByteBuffer.allocate(0);
    }

    public void release() {
        clock.release();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }

    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener l) {
        onRenderingFpsUpdate = l;
    }
}
