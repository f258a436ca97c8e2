// Shared by the player stand-ins in stubs/ (ijkplayer's IjkMediaPlayer, the ARPlayer JNI wrapper): the playback clock of a player that decodes nothing.
package media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;

public final class PlaybackClock {
    /** Points the platform's retriever at the player's data source. */
    public interface Source {
        void setOn(MediaMetadataRetriever retriever);
    }

    private final Handler handler;
    private boolean prepared, playing;
    private long position, startedAt, duration;
    private final Runnable complete;

    /** onEnd runs on the handler when the clock reaches the duration. */
    public PlaybackClock(Handler handler, final Runnable onEnd) {
        this.handler = handler;
        complete = new Runnable() {
            @Override
            public void run() {
                position = duration;
                playing = false;
                onEnd.run();
            }
        };
    }

    /** Prepared with the duration the platform's retriever reads from the source, 0 when it can't. */
    public void prepare(Source source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.setOn(retriever);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        prepared = true;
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
}
