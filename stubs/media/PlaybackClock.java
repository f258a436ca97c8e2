// Shared by the player stand-ins in stubs/ (ijkplayer's IjkMediaPlayer, the ARPlayer JNI wrapper): the playback clock of a player that decodes nothing; while it plays, it posts blank frames to the player's Surface.
package media;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.MediaType2;

public final class PlaybackClock {
    /** Points the platform's retriever at the player's data source. */
    public interface Source {
        void setOn(MediaMetadataRetriever retriever);
    }

    private final Handler handler;
    private boolean prepared, playing;
    private long position, startedAt, duration;
    private final Runnable complete;
    private Surface surface;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            try {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLACK);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                if (!org.b.g.d.l.frameArrived(surface)) return; // released
            }
            handler.postDelayed(this, 40);
        }
    };

    /** onEnd runs on the handler when the clock reaches the duration. */
    public PlaybackClock(Handler handler, final Runnable onEnd) {
        this.handler = handler;
        complete = new Runnable() {
            @Override
            public void run() {
                position = duration;
                playing = false;
                handler.removeCallbacks(frame);
                onEnd.run();
            }
        };
    }

    /**
     * Prepared with the duration the platform's retriever reads from the source; when it gives none,
     * a local file's duration comes from the project's metadata reader (0 when neither can).
     */
    public void prepare(Source source, String file) {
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
        if (duration == 0 && file != null) {
            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(file, MediaType2.VIDEO);
            duration = metadata != null ? metadata.getDurtation() * 1000 : 0;
        }
        prepared = true;
    }

    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis() - position;
        if (duration > 0) handler.postDelayed(complete, duration - position);
        frames();
    }

    /** The Surface that the frames go to (null: none). */
    public void setSurface(Surface surface) {
        this.surface = surface;
        frames();
    }

    private void frames() {
        handler.removeCallbacks(frame);
        if (playing && surface != null) handler.post(frame);
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
        handler.removeCallbacks(frame);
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
