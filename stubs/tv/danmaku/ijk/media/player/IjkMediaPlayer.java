// Stand-in for ijkplayer's IjkMediaPlayer (native decoder, not served): keeps the player state and a playback clock and reports through its listeners on the main looper; it decodes nothing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import media.PlaybackClock;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Every playback call is forwarded to PlaybackClock, and listener callbacks are posted to the
 * main-looper handler.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnBufferingUpdateListener onBufferingUpdate;
    private String path;
    private Context context;
    private Uri uri;
    private FileDescriptor fd;
    private final PlaybackClock clock = new PlaybackClock(handler, new Runnable() {
        @Override
        public void run() {
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    });

    /**
     * Options are only stored here, and only category 4 start-on-prepared is ever read back; the
     * real player passes each option to its native core.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setDataSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public void setDataSource(FileDescriptor fd) {
        this.fd = fd;
    }

    public void setSurface(Surface surface) {
        clock.setSurface(surface);
    }

    /**
     * This does nothing in this stub, whereas the real player keeps the screen on while playing.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void prepareAsync() {
        if (path == null && uri == null && fd == null) throw new IllegalStateException("no data source");
        final String file = path != null && path.startsWith("/") ? path
                : uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null && !new File(file).exists()) {
                    if (onError != null) onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                clock.prepare(new PlaybackClock.Source() {
                    @Override
                    public void setOn(MediaMetadataRetriever retriever) {
                        if (path != null) retriever.setDataSource(path);
                        else if (uri != null) retriever.setDataSource(context, uri);
                        else retriever.setDataSource(fd);
                    }
                }, file);
                if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
                Long startOnPrepared = options.get("4:start-on-prepared");
                if (startOnPrepared == null || startOnPrepared != 0) start();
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

    public void seekTo(long msec) {
        clock.seekTo(msec);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
            }
        });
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

    public void release() {
        clock.release();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    /**
     * This listener and the buffering one are stored but never invoked in this stub, unlike the
     * real player, which reports info and buffering events.
     */
    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }
}
