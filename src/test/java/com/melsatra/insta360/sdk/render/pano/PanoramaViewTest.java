/*
 * Runs the whole renderer under Robolectric. Insta360PanoRenderer is set up with a fov provider,
 * player factory, sphere projection and SplitLayout, given touch controllers and a playlist of one
 * photo and one empty video file, and shown in a PanoramaView. Each step lets the main looper run
 * and then checks the result. The checks cover the photo's image texture and fov, and the video
 * texture and a playing player after switching type. They also cover a stereo projection that
 * takes over the scene and keeps the video texture, the VR fov and distance, and a capture scaled
 * down by half.
 */
package com.melsatra.insta360.sdk.render.pano;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.DownloadCallback;
import com.melsatra.insta360.sdk.render.b.FrameRenderer;
import com.melsatra.insta360.sdk.render.b.HeadTrackingController;
import com.melsatra.insta360.sdk.render.effect.CaptureCallback;
import com.melsatra.insta360.sdk.render.effect.CaptureConfig;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovWide;
import com.melsatra.insta360.sdk.render.layout.SplitLayout;
import com.melsatra.insta360.sdk.render.player.PlayerController;
import com.melsatra.insta360.sdk.render.player.PlayerFactory;
import com.melsatra.insta360.sdk.render.projection.SphereProjection;
import com.melsatra.insta360.sdk.render.projection.StereoSphereProjection;
import com.melsatra.insta360.sdk.render.source.ResetListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoramaViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void frames() {
        // Runs everything posted to the main looper within the next 200 ms of simulated time,
        // which is how queued frames and renderer tasks get carried out here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void showsAPhotoAndAVideoSwitchesProjectionAndFovAndCaptures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Insta360PanoRenderer renderer = new Insta360PanoRenderer(activity);
        SplitLayout layout = new SplitLayout();
        renderer.initialize(new FovStandard(), new PlayerFactory.DefaultPlayerFactory(PlayerFactory.DefaultPlayerFactory.TYPE_IJK),
                new SphereProjection(renderer.getRenderer()), layout);
        renderer.getTouchController().register("FrameRenderer", new FrameRenderer(activity, renderer.getScene().getCamera()));
        renderer.getTouchController().register("HeadTrackingController", new HeadTrackingController(activity));

        File photo = folder.newFile("room.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64x32 JPEG, so the photo source has a file that decodes.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SourceManager playlist = renderer.getSourceHost();
        final int[] loads = {0};
        playlist.resetListener = new ResetListener() {
            @Override
            public void reset() {
                loads[0]++;
            }
        };
        playlist.add(SourceFactory.create(photo.getPath(), null));
        // The video file is empty; newFile only creates it.
        playlist.append(SourceFactory.create(folder.newFile("clip.mp4").getPath(), null));

        PanoramaView view = new PanoramaView(activity);
        view.setRenderer(renderer);
        activity.setContentView(view);
        frames();
        assertEquals("the photo has loaded", 1, loads[0]);
        assertEquals(org.b.g.d.a.c.IMAGE, renderer.getScene().getTexture().k());
        // 100 is what FovStandard reports in single view, as SplitLayoutFovTest also checks.
        assertEquals(100, renderer.getScene().getCamera().getFov(), 0);

        playlist.setCurrentType(MediaType2.VIDEO);
        frames();
        assertEquals(org.b.g.d.a.c.VIDEO_TEXTURE, renderer.getScene().getTexture().k());
        PlayerController controller = renderer.getPlaybackHolder().controller;
        controller.start();
        // The player is prepared during the frames above, so start takes effect here.
        assertTrue("the video player was prepared", controller.isPlaying());

        final boolean[] switched = {false};
        StereoSphereProjection stereo = new StereoSphereProjection(renderer.getRenderer());
        // The switch is checked only after frames() has run, when onComplete has set the flag.
        renderer.switchProjection(stereo, new DownloadCallback() {
            @Override
            public void onComplete() {
                switched[0] = true;
            }
        });
        frames();
        assertTrue(switched[0]);
        // The renderer's scene is the stereo projection object itself, and the video texture
        // carries over to it.
        assertSame(stereo, renderer.getScene());
        assertEquals(org.b.g.d.a.c.VIDEO_TEXTURE, stereo.getTexture().k());

        // Splitting the view puts the layout in its VR mode, so FovWide's 120 fov and 700 distance
        // are applied to the stereo camera.
        layout.setSingleView(false);
        renderer.setFovProvider(new FovWide(120, 700));
        frames();
        assertEquals(120, stereo.getCamera().getFov(), 0);
        assertEquals(700, stereo.getCamera().offset.distance, 0);

        final Bitmap[] captured = {null};
        CaptureConfig config = new CaptureConfig(renderer.width, renderer.height, Bitmap.Config.ARGB_8888, new CaptureCallback() {
            @Override
            public void onCapture(Bitmap bitmap) {
                captured[0] = bitmap;
            }
        });
        // With scale 2 the captured bitmap is half the renderer's size in each direction; a width
        // of 1080 would give 540.
        config.scale = 2;
        config.needBlur = true;
        config.radius = 2;
        renderer.queueTask(new RenderCaptureTask(renderer, config));
        frames();
        assertEquals(renderer.width / 2, captured[0].getWidth());
        assertEquals(renderer.height / 2, captured[0].getHeight());
        // The bitmap handed to the callback must still be usable after the task finishes.
        assertFalse(captured[0].isRecycled());
    }
}
