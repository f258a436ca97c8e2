/*
 * Exercises SourceManager as a playlist. append lists a source without loading it, while add lists
 * it, makes it current and loads it. Each load goes through SourceHost.apply, which here records
 * the current source. findSource and previous look up an entry without moving, whereas
 * setCurrentType and moveToPrevious change current and load. reset clears the active flag and
 * calls the reset listener.
 */
package com.melsatra.insta360.sdk.render;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.source.ResetListener;
import com.melsatra.insta360.sdk.render.source.SourceHost;
import com.melsatra.insta360.sdk.render.source.SourceManager;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistTest {
    private final List<DataSource> loaded = new ArrayList<>();
    /**
     * The host records playlist.current on every load, so loaded.size() counts loads.
     */
    private final SourceManager playlist = new SourceManager(new SourceHost() {
        @Override
        public boolean apply() {
            loaded.add(playlist.current);
            return true;
        }
    });
    /**
     * The tests rely on b.mp4 being the only video among the three paths.
     */
    private final DataSource photo1 = SourceFactory.create("/sdcard/a.jpg", null);
    private final DataSource video = SourceFactory.create("/sdcard/b.mp4", null);
    private final DataSource photo2 = SourceFactory.create("/sdcard/c.insp", null);

    @Test
    public void addLoadsTheOpenedEntryAndAppendOnlyLists() {
        playlist.append(photo1);
        assertTrue(playlist.add(video));
        playlist.append(photo2);

        // append and add both list entries, three in all, but only the add loaded.
        assertEquals(3, playlist.size());
        assertSame(video, playlist.current);
        assertEquals(1, loaded.size());
        // adding the current entry again reloads it without listing it twice
        playlist.add(playlist.current);
        assertEquals(3, playlist.size());
        assertEquals(2, loaded.size());
    }

    @Test
    public void nextAndPreviousGoRoundTheList() {
        playlist.append(photo1);
        playlist.append(video);
        playlist.add(photo2);

        // From photo2, the last entry, findSource(null) gives photo1, findSource(VIDEO) gives
        // video and previous gives video.
        assertSame(photo1, playlist.findSource(null));
        assertSame(video, playlist.findSource(MediaType2.VIDEO));
        assertSame(video, playlist.previous());
        // findSource and previous only look; the moves load
        assertSame(photo2, playlist.current);

        // Switching to IMAGE moves to and loads photo1. moveToPrevious from this first entry wraps
        // to photo2, the last. The loads so far are add, setCurrentType and moveToPrevious, three
        // in all.
        playlist.setCurrentType(MediaType2.IMAGE);
        assertSame(photo1, playlist.current);
        playlist.moveToPrevious();
        assertSame(photo2, playlist.current);
        assertEquals(3, loaded.size());

        // the only video is found again from itself, as list looping needs
        playlist.setCurrentType(MediaType2.VIDEO);
        assertSame(video, playlist.findSource(MediaType2.VIDEO));
        // No live stream is listed, so the lookup gives null.
        assertNull(playlist.findSource(MediaType2.LIVE_STREAM));
    }

    @Test
    public void resetEndsTheLoadAndTellsTheListener() {
        final int[] resets = {0};
        playlist.resetListener = new ResetListener() {
            @Override
            public void reset() {
                resets[0]++;
            }
        };
        // active is set by hand because no load is running here.
        playlist.active = true;
        playlist.reset();
        assertFalse(playlist.active);
        // The listener is called once per reset.
        assertEquals(1, resets[0]);
        // previous on an empty manager with a null host gives null.
        assertNull(new SourceManager(null).previous());
    }
}
