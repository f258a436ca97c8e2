// Stand-in for the 3D engine org.b (not served by any registry): the player a video texture is fed by, and its listeners.
package org.b.g.d;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import java.io.FileDescriptor;

public interface b {
    /** Playback completed. */
    interface a {
        void a();
    }

    /** An error; returns whether it was handled. */
    interface b_2 {
        boolean a();
    }

    /** Info (what, extra); returns whether it was handled. */
    interface c {
        boolean a(int what, int extra);
    }

    /** Prepared. */
    interface d {
        void a();
    }

    /** Decoder frame rate. */
    interface e {
        void a(int fps);
    }

    /** Playback: a() stopped, b() started, c() paused, a(position, duration) progress. */
    interface f {
        void a();

        void b();

        void c();

        void a(long position, long duration);
    }

    Bundle getExtras();

    /** Makes a new underlying player. */
    void reset();

    /** Whether it is playing. */
    boolean c();

    /** Per-frame data of the current frame, as text, or null. */
    String getFrameInfo();

    void release();

    /** Starts. */
    void f();

    /** Rewinds and pauses. */
    void stopPlayback();

    int getCurrentPosition();

    /** Pauses. */
    void j();

    void resume();

    void setSurface(Surface surface);

    void releaseSurface(Surface surface);

    void setDataSource(String path) throws Throwable;

    void setDataSource(Context context, Uri uri) throws Throwable;

    void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable;

    /** Sets looping. */
    void a(boolean looping);

    void seekTo(int position);

    void setPlaybackListener(f listener);

    void setErrorListener(b_2 listener);

    void setPreparedListener(d listener);

    void setCompletionListener(a listener);

    void setInfoListener(c listener);

    void setExtraListener(e listener);

    void setOption(String name, int value);

    void setFlag(String flag);
}
