// Stand-in for ijkplayer's IjkMediaPlayer (native decoder, not served): keeps the player state and a playback clock and reports through its listeners on the main looper; it decodes nothing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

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
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private long duration;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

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
    }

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
                duration = readDuration();
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
                Long startOnPrepared = options.get("4:start-on-prepared");
                if (startOnPrepared == null || startOnPrepared != 0) start();
            }
        });
    }

    private long readDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) retriever.setDataSource(path);
            else if (uri != null) retriever.setDataSource(context, uri);
            else retriever.setDataSource(fd);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis() - position;
        if (duration > 0) handler.postDelayed(complete, duration - position);
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
    }

    public void stop() {
        pause();
        position = 0;
        prepared = false;
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        if (wasPlaying) start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        long now = SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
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

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }
}
