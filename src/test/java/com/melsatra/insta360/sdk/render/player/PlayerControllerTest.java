/*
 * Exercises PlayerController over a player made by the IJK default factory, with a host and an app
 * listener that record events in order. One test checks that start does nothing before a data
 * source is prepared and that the prepared notices arrive host first. It then checks that start,
 * pause, seek, resume and stop change the playing state and position. The other test checks that a
 * missing file reports an error and that a later good source still prepares.
 */
package com.melsatra.insta360.sdk.render.player;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final PlayerHost host = new PlayerHost() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void onError(int error) {
            events.add("error");
        }

        @Override
        public void onPrepared() {
            events.add("prepared");
        }
    };

    /**
     * Each call builds a new controller and player but reports into the events list; JUnit makes a
     * new test instance per test, so each test starts with an empty list.
     */
    private PlayerController controller() {
        PlayerController controller = new PlayerController();
        controller.player = new PlayerFactory.DefaultPlayerFactory(PlayerFactory.DefaultPlayerFactory.TYPE_IJK).createPlayer(host);
        controller.player.setPreparedListener(new org.b.g.d.b.d() {
            @Override
            public void a() {
                events.add("app prepared");
            }
        });
        return controller;
    }

    @Test
    public void ijkPlayerReportsPreparedThenStartsPausesAndSeeks() throws Throwable {
        PlayerController controller = controller();
        File video = folder.newFile("clip.mp4");
        controller.start();
        assertFalse("no start before prepare", controller.isPlaying());

        controller.player.setDataSource(video.getPath());
        // idle runs the main looper's queued work before the events are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("[prepared, app prepared]", events.toString());

        controller.start();
        assertTrue(controller.isPlaying());
        controller.pause();
        assertFalse(controller.isPlaying());
        controller.seekTo(1500);
        // Seeking while paused moves the position to 1500 at once.
        assertEquals(1500, controller.player.getCurrentPosition());
        controller.player.resume();
        assertTrue(controller.isPlaying());
        controller.player.stopPlayback();
        assertFalse(controller.isPlaying());
        assertEquals(0, controller.player.getCurrentPosition());
    }

    @Test
    public void aMissingFileIsReportedAsAnErrorAndPrepareCanBeRetried() throws Throwable {
        PlayerController controller = controller();
        // The file is never created, so the host's onError fires and neither prepared notice does.
        controller.player.setDataSource(new File(folder.getRoot(), "gone.mp4").getPath());
        shadowOf(getMainLooper()).idle();
        assertEquals("[error]", events.toString());

        // The same player takes a second data source after the failure, and the new events are
        // appended after the earlier error.
        controller.player.setDataSource(folder.newFile("there.mp4").getPath());
        shadowOf(getMainLooper()).idle();
        assertEquals("[error, prepared, app prepared]", events.toString());
    }
}
