/*
 * Opens the player through the same intent the app sends, then checks how it handles jpeg and mp4
 * files written by MediaFiles, plus one rtmp and one http address. The checks cover projection
 * choice, playback, seeking, list stepping, looping, VR split, render effects and steering, video
 * layout, brightness, deletion, reload after an error, and network warnings. Time only moves when
 * the main looper is idled: frames, click and hook each idle for a fixed span after acting.
 * Assertions then read the state exposed by the renderer, its playback holder and its source host.
 * device resets brightness and the network before each test; leave resets debugMode and tears down
 * the last player built.
 */
package com.cyvenor.insta360player.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.SharedPrefs;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.sdk.render.fov.FovNarrow;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovWide;
import com.melsatra.insta360.sdk.render.player.PlayerController;
import com.melsatra.insta360.sdk.render.projection.DualSphere;
import com.melsatra.insta360.sdk.render.projection.MetadataSphere;
import com.melsatra.insta360.sdk.render.projection.SphereProjection;
import com.melsatra.insta360.sdk.render.projection.StereoSphereProjection;
import com.melsatra.insta360.sdk.render.projection.StitchSphere;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static com.cyvenor.insta360player.ui.MediaFiles.jpeg;
import static com.cyvenor.insta360player.ui.MediaFiles.mp4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs, each from the intent BaseActivity.startPlayer sends, on files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /** A two-lens offset as the camera writes it (lens tag AIR, 2880x1440). */
    private static final String OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";
    /**
     * Folder MediaFiles writes into for these tests.
     */
    private File root;
    /**
     * Holds the player last built by start, or by the reload test directly. leave and the next
     * start tear it down.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void device() {
        root = new File(MediaFiles.storage(), "Insta360Player");
        // System brightness starts at 100 in manual mode (0), which is the value the brightness
        // test expects restored on pause.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 100);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness_mode", 0);
        // Wi-Fi by default, so network addresses play without the mobile-data warning.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void leave() {
        // debugMode is a static that one test turns on, so it is reset after every test.
        Insta360PlayerApplication.debugMode = false;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The given network type is the connected, active one (-1: none). */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        // Wi-Fi and mobile are each marked connected only if they match type. A type of -1 matches
        // neither, so both end up disconnected and the active network stays null.
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (t == type) active = info;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /**
     * Advances the main looper's clock by ms, running everything posted within that span.
     */
    private static void frames(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the player with the intent BaseActivity.startPlayer sends for the url (and list). */
    private PlayerActivity start(String url, String offset, String comment, File... list) {
        // Tears down the previous player first, so one test can open several in turn.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // A throwaway address screen is built only to call startPlayer, so the intent carries
        // exactly the extras the app sends. Files given as varargs become the path list; with
        // none, null is passed instead of an empty list.
        InputUrlActivity from = Robolectric.buildActivity(InputUrlActivity.class).setup().get();
        ArrayList<String> paths = null;
        if (list.length > 0) {
            paths = new ArrayList<>();
            for (File f : list) paths.add(f.getPath());
        }
        from.startPlayer(url, null, offset, comment, paths, true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        // 300 ms lets the first frame or image load before the caller asserts.
        frames(300);
        return player;
    }

    private PlayerController playback() {
        // Exposes the player controller that the playback tests check for playing state and
        // position.
        return player.renderer.getPlaybackHolder().controller;
    }

    private String current() {
        // The path or address of the item the source host is currently showing.
        return player.renderer.getSourceHost().current.getData().toString();
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran, so a view with no handler fails
        // here.
        assertTrue(player.findViewById(id).performClick());
        frames(300);
    }

    /**
     * Sends the headset key as separate down and up events, back to back, then idles once for 1000
     * ms so the player sees the run as a whole. In the list test, 1 press toggles play, 2 move
     * forward and 3 move back.
     */
    private void hook(int presses) {
        for (int i = 0; i < presses; i++) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
        frames(1000);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field declared on the owner's own runtime class. Fields inherited from a
     * superclass are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void theStartModePicksTheProjection() throws Exception {
        // A 400x200 image (2:1) gets the plain sphere projection and the image controls.
        File wide = jpeg(root, "wide.jpg", 400, 200, 1);
        start(wide.getPath(), null, null);
        assertEquals(SphereProjection.class, player.renderer.getScene().getClass());
        assertEquals(org.b.g.d.a.c.IMAGE, player.renderer.getScene().getTexture().k());
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_image_layout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.id_video_layout).getVisibility());
        assertEquals("wide.jpg", text(R.id.tv_filename));

        // A 300x300 square image gets the stereo projection, and VR turns on with two views.
        start(jpeg(root, "square.jpg", 300, 300, 2).getPath(), null, null);
        assertEquals(StereoSphereProjection.class, player.renderer.getScene().getClass());
        assertTrue("a stereo source turns VR on", player.mVRSwitchCompat.isChecked());
        assertFalse(player.vrSide.singleView);
        // A square video turns VR on at its first frame and locks the switch. Stepping to the 2:1
        // image in the list turns VR off and unlocks it.
        File square = mp4(root, "square.mp4", 1440, 1440, 125, 3);
        start(square.getPath(), null, null, square, wide);
        assertTrue("a stereo video turns VR on at its first frame", player.mVRSwitchCompat.isChecked());
        assertFalse(player.mVRSwitchCompat.isEnabled());
        click(R.id.id_btn_next);
        assertFalse(player.mVRSwitchCompat.isChecked());
        assertTrue("a flat source frees the switch again", player.mVRSwitchCompat.isEnabled());

        // An offset without a comment picks the metadata projection, while the same offset with
        // the stereo comment picks the stitch projection.
        start(wide.getPath(), OFFSET, null);
        assertEquals(MetadataSphere.class, player.renderer.getScene().getClass());
        start(wide.getPath(), OFFSET, "stereo");
        assertEquals(StitchSphere.class, player.renderer.getScene().getClass());
    }

    @Test
    public void playsAndPausesAVideoAlsoByTheHeadsetButton() throws Exception {
        // A 2:1 mp4 of 125 seconds plays straight away through the ijk-based player, and the time
        // label ends in the 02:05 total.
        start(mp4(root, "clip.mp4", 1920, 960, 125, 1).getPath(), null, null);
        assertEquals(SphereProjection.class, player.renderer.getScene().getClass());
        assertEquals(org.b.g.d.a.c.VIDEO_TEXTURE, player.renderer.getScene().getTexture().k());
        assertTrue(playback().isPlaying());
        assertEquals("IjkPlayerImpl", playback().player.getClass().getSimpleName());
        assertTrue(text(R.id.tv_current_time), text(R.id.tv_current_time).endsWith(" / 02:05"));
        // Once a frame arrives, the loading layout hides and the progress bar and play button
        // show.
        assertEquals("a frame hid the loading text", View.GONE, player.mLayoutProgress.getVisibility());
        assertEquals(View.VISIBLE, player.mSbProgress.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_controller).getVisibility());

        // Pausing stops the clock: the position is unchanged after a further 1000 ms of idling.
        click(R.id.btn_controller);
        assertFalse(playback().isPlaying());
        int position = playback().player.getCurrentPosition();
        frames(1000);
        assertEquals(position, playback().player.getCurrentPosition());

        // A single headset press resumes playback, and the position moves past where it stopped.
        hook(1);
        assertTrue(playback().isPlaying());
        assertTrue(playback().player.getCurrentPosition() > position);
    }

    @Test
    public void playsAStream() throws Exception {
        // An rtmp address plays as video, with the network-stream label in place of a file name.
        start("rtmp://live.example/app/s1", null, null);
        assertEquals(org.b.g.d.a.c.VIDEO_TEXTURE, player.renderer.getScene().getTexture().k());
        assertTrue(playback().isPlaying());
        assertEquals(player.getString(R.string.network_stream), text(R.id.tv_filename));
    }

    @Test
    public void seeksWithTheTimeOnTheThumbAndKeepsClearOfTheEnd() throws Exception {
        start(mp4(root, "clip.mp4", 1920, 960, 125, 1).getPath(), null, null);
        DiscreteSeekBar bar = player.mSbProgress;
        // The bar counts milliseconds, so 125 seconds gives a maximum of 125000.
        assertEquals(125000, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The test drives the bar's listener directly, as a drag would: start, progress from the
        // user, then stop.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(65000);
        drag.onProgressChanged(bar, 65000, true);
        // At 65000 ms the thumb's indicator reads 01:05, and playback seeks there while the drag
        // is still in progress, within 100 ms.
        assertEquals("01:05", field(bar, "indicator"));
        assertEquals(65000, playback().player.getCurrentPosition(), 100);

        // Dropped at 124000 of 125000, the bar is pulled back to 122000, and playback seeks there
        // and keeps playing.
        bar.setProgress(124000);
        drag.onProgressChanged(bar, 124000, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(122000, bar.getProgress());
        assertEquals(122000, playback().player.getCurrentPosition(), 100);
        assertTrue(playback().isPlaying());
    }

    @Test
    public void goesToTheNextAndPreviousItemAlsoByTheHeadsetButton() throws Exception {
        File a = jpeg(root, "a.jpg", 400, 200, 1);
        File b = mp4(root, "b.mp4", 1920, 960, 125, 2);
        File c = jpeg(root, "c.jpg", 400, 200, 3);
        // The player starts on a, with the list a, b, c.
        start(a.getPath(), null, null, a, b, c);

        // next moves to b.mp4, which plays as a video texture, and the file name label follows.
        click(R.id.id_btn_next);
        assertEquals(b.getPath(), current());
        assertEquals("b.mp4", text(R.id.tv_filename));
        assertEquals(org.b.g.d.a.c.VIDEO_TEXTURE, player.renderer.getScene().getTexture().k());
        assertTrue(playback().isPlaying());

        // Two headset presses from b go forward to c, which shows as an image.
        hook(2);
        assertEquals(c.getPath(), current());
        assertEquals(org.b.g.d.a.c.IMAGE, player.renderer.getScene().getTexture().k());
        // Three presses from c go back to b.
        hook(3);
        assertEquals(b.getPath(), current());
        // pre then moves from b back to a.
        click(R.id.id_btn_pre);
        assertEquals(a.getPath(), current());
        assertEquals("a.jpg", text(R.id.tv_filename));
    }

    @Test
    public void loopsTheListOrTheItem() throws Exception {
        // Two-second clips, so 2500 ms of idling always runs past the end of one.
        File one = mp4(root, "one.mp4", 1920, 960, 2, 1);
        File two = mp4(root, "two.mp4", 1920, 960, 2, 2);
        start(one.getPath(), null, null, one, two);
        // The first press turns list looping on and saves list_loop as true. At the end of one,
        // the player then moves on to two.
        click(R.id.id_layout_looping);
        assertTrue(SharedPrefs.getInstance(player).preferences.getBoolean("list_loop", false));
        frames(2500);
        assertEquals("the list goes on at the end", two.getPath(), current());

        // The second press saves false, so two restarts itself instead of moving on, and keeps
        // playing.
        click(R.id.id_layout_looping);
        assertFalse(SharedPrefs.getInstance(player).preferences.getBoolean("list_loop", true));
        frames(2500);
        assertEquals("the item starts again", two.getPath(), current());
        assertTrue(playback().isPlaying());

        // The third press saves list looping as on again, and the player started next reads the
        // saved choice into its switch.
        click(R.id.id_layout_looping);
        start(one.getPath(), null, null, one, two);
        assertTrue("the saved choice holds for the next start", player.mLoopSwitchCompat.isChecked());
    }

    @Test
    public void vrSplitsTheScreenSwapsItsSidesAndSavesTheFov() throws Exception {
        // Static debugMode is turned on for this test only, and leave turns it off again.
        Insta360PlayerApplication.debugMode = true;
        start(jpeg(root, "wide.jpg", 400, 200, 1).getPath(), null, null);
        // VR splits the screen into two rects, forces landscape, and turns touch off on the frame
        // renderer.
        click(R.id.id_layout_vr_mode);
        assertTrue(player.mVRSwitchCompat.isChecked());
        assertFalse(player.vrSide.singleView);
        assertEquals(2, player.vrSide.rects.size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertFalse("split view steers by the gyro", ((com.melsatra.insta360.sdk.render.b.FrameRenderer) field(player, "frameRenderer")).touchEnabled);

        // The first rect is kept, and after the swap the second rect must sit at its x and y.
        Object first = player.vrSide.rects.get(0);
        click(R.id.id_layout_vr_switch);
        assertEquals(field(first, "x"), field(player.vrSide.rects.get(1), "x"));
        assertEquals(field(first, "y"), field(player.vrSide.rects.get(1), "y"));

        // The FOV buttons show in VR. Two presses of the third button and one of the first give a
        // net change of +1.
        double fov = player.renderer.getScene().getCamera().getFov();
        ViewGroup fovButtons = (ViewGroup) player.findViewById(R.id.id_layout_fov_value);
        assertEquals(View.VISIBLE, fovButtons.getVisibility());
        fovButtons.getChildAt(2).performClick();
        fovButtons.getChildAt(2).performClick();
        fovButtons.getChildAt(0).performClick();
        assertEquals(fov + 1, player.renderer.getScene().getCamera().getFov(), 1e-6);
        // The new FOV is saved under a key built from the effect class and vrFov, here
        // FovStandard_vrFov.
        assertEquals(fov + 1, SharedPrefs.getInstance(player).getFloat("FovStandard_vrFov"), 1e-3);

        // Leaving VR goes back to one rect and turns touch on again.
        click(R.id.id_layout_vr_mode);
        assertTrue(player.vrSide.singleView);
        assertEquals(1, player.vrSide.rects.size());
        assertTrue(((com.melsatra.insta360.sdk.render.b.FrameRenderer) field(player, "frameRenderer")).touchEnabled);
    }

    @Test
    public void cyclesTheRenderEffectAndSteersByFingerOrGyro() throws Exception {
        // The rotation sensor is registered before start so the player can find it when it sets up
        // steering.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        start(jpeg(root, "wide.jpg", 400, 200, 1).getPath(), null, null);
        View effect = (View) player.findViewById(R.id.id_btn_effect).getParent();
        Class<?>[] cycle = {FovNarrow.class, FovWide.class, FovStandard.class};
        int[] labels = {R.string.perspective, R.string.little_star, R.string.fisheye};
        // From the default, presses cycle narrow, wide, then standard, each with its label. 1500
        // ms is idled for each change, and the camera FOV must equal the one the strategy gives
        // for the current render mode.
        for (int i = 0; i < 3; i++) {
            effect.performClick();
            frames(1500);
            assertEquals(cycle[i], player.renderer.getRenderEffectStrategy().getClass());
            assertEquals(player.getString(labels[i]), text(R.id.id_tv_effect));
            assertEquals(player.renderer.getRenderEffectStrategy().getFov(player.vrSide.getRenderMode()),
                    player.renderer.getScene().getCamera().getFov(), 1e-6);
        }

        // Switching steering to rotation enables the mode controller.
        click(R.id.id_layout_operate);
        assertEquals(player.getString(R.string.rotation), text(R.id.id_tv_operate));
        assertTrue(player.modeController.isEnabled());
        org.b.h.b before = new org.b.h.b(player.renderer.getScene().l());
        // The sensor values are a unit rotation (0.5 squared plus 0.866 squared is 1). The summed
        // difference of the four compared fields must exceed 0.1 against the value taken before
        // the event.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0.5f, 0f, 0f, 0.8660254f}).build());
        frames(300);
        org.b.h.b after = player.renderer.getScene().l();
        assertTrue("the scene turned with the phone", Math.abs(before.a_3 - after.a_3) + Math.abs(before.b_3 - after.b_3)
                + Math.abs(before.c_3 - after.c_3) + Math.abs(before.d - after.d) > 0.1);

        // Pressing again returns to finger steering and disables the controller.
        click(R.id.id_layout_operate);
        assertEquals(player.getString(R.string.finger), text(R.id.id_tv_operate));
        assertFalse(player.modeController.isEnabled());
    }

    @Test
    public void theVideoLayoutChooserSwitchesTheProjectionAndIsSaved() throws Exception {
        // For a 2:1 video, the layout chooser shows with item 1 selected and item 3 hidden.
        start(mp4(root, "clip.mp4", 1920, 960, 125, 1).getPath(), null, null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_layout_video_type).getVisibility());
        View item3 = player.findViewById(R.id.id_layout_video_item_3);
        assertEquals(View.GONE, item3.getVisibility());
        assertTrue(((RadioButton) player.findViewById(R.id.id_layout_video_item_1).findViewWithTag("leftView")).isChecked());

        ((View) player.findViewById(R.id.id_tv_select).getParent()).performClick();
        assertEquals(View.VISIBLE, item3.getVisibility());
        // Item 3 picks the dual projection, saves mp4_mode 5, forces VR on and locks the switch.
        click(R.id.id_layout_video_item_3);
        assertEquals(DualSphere.class, player.renderer.getScene().getClass());
        // The getInt defaults are set to the opposite value, so a missing key fails the check.
        assertEquals(5, SharedPrefs.getInstance(player).getInt("mp4_mode", 1));
        assertTrue(player.mVRSwitchCompat.isChecked());
        assertFalse(player.mVRSwitchCompat.isEnabled());
        assertTrue(((RadioButton) item3.findViewWithTag("rightView")).isChecked());

        // Item 1 restores the plain sphere, saves mode 1 and turns VR off. A second tap on the
        // select label collapses the chooser again.
        click(R.id.id_layout_video_item_1);
        assertEquals(SphereProjection.class, player.renderer.getScene().getClass());
        assertEquals(1, SharedPrefs.getInstance(player).getInt("mp4_mode", 5));
        assertFalse(player.mVRSwitchCompat.isChecked());
        ((View) player.findViewById(R.id.id_tv_select).getParent()).performClick();
        assertEquals(View.GONE, item3.getVisibility());
    }

    @Test
    public void theBrightnessSliderLightsTheScreenAndIsRestoredOnLeaving() throws Exception {
        start(jpeg(root, "wide.jpg", 400, 200, 1).getPath(), null, null);
        // The bar starts at the system brightness of 100 set in device.
        DiscreteSeekBar bar = player.mSbBright;
        assertEquals(100, bar.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // 204 out of 255 is 0.8, which becomes the window brightness. The value is also saved as
        // appBright and written to the system setting.
        bar.setProgress(204);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.8f, player.getWindow().getAttributes().screenBrightness, 1e-3);
        assertEquals("204", field(bar, "indicator"));
        assertEquals(204, SharedPrefs.getInstance(player).getInt("appBright", -1));
        assertEquals(204, Settings.System.getInt(player.getContentResolver(), "screen_brightness"));

        // Pausing puts the system value back to 100, and resuming applies 204 again.
        controller.pause();
        assertEquals(100, Settings.System.getInt(player.getContentResolver(), "screen_brightness"));
        controller.resume();
        assertEquals(204, Settings.System.getInt(player.getContentResolver(), "screen_brightness"));
    }

    @Test
    public void deletesTheFileAfterItsPreview() throws Exception {
        File a = jpeg(root, "a.jpg", 400, 200, 1);
        File b = jpeg(root, "b.jpg", 400, 200, 2);
        start(a.getPath(), null, null, a, b);
        // Delete first shows a preview dialog. Only its confirm button removes the file.
        click(R.id.id_layout_delete);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof SweetAlertDialog);
        assertTrue(preview.isShowing());

        preview.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        frames(300);
        assertFalse(a.exists());
        Application app = RuntimeEnvironment.getApplication();
        boolean sent = false;
        // The player sends the same delete action the list screen listens for, so the list can
        // refresh.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.cyvenor.insta360player.DELETE_FILE".equals(intent.getAction());
        }
        assertTrue(sent);
        // After deleting, the player moves to b and the source list shrinks to one item.
        assertEquals(b.getPath(), current());
        assertEquals(1, player.renderer.getSourceHost().size());
    }

    @Test
    public void reloadsAfterAPlaybackError() throws Exception {
        File clip = mp4(root, "clip.mp4", 1920, 960, 125, 1);
        // The intent is built while the file exists. The file is then moved away before the player
        // opens, so loading fails.
        InputUrlActivity from = Robolectric.buildActivity(InputUrlActivity.class).setup().get();
        from.startPlayer(clip.getPath(), null, null, null, null, true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(clip.renameTo(new File(root, "away.mp4")));
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        frames(300);
        // The failure shows the reload button and the check toast, and nothing plays.
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_btn_reload).getVisibility());
        assertEquals(player.getString(R.string.play_error_and_check1), ShadowToast.getTextOfLatestToast());
        assertFalse(playback().isPlaying());

        // With the file back in place, reload clears the error and playback starts. The extra 600
        // ms gives the reload time to play.
        assertTrue(new File(root, "away.mp4").renameTo(clip));
        click(R.id.id_btn_reload);
        frames(600);
        assertEquals(View.GONE, player.findViewById(R.id.id_btn_reload).getVisibility());
        assertTrue(playback().isPlaying());
    }

    @Test
    public void warnsOnMobileDataAndWhenTheNetworkIsLost() throws Exception {
        // Mobile data with an http address shows a warning dialog that holds playback until
        // confirmed.
        network(ConnectivityManager.TYPE_MOBILE);
        start("http://media.example/clip.mp4", null, null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof SweetAlertDialog && warning.isShowing());
        assertFalse(playback().isPlaying());
        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        frames(300);
        assertTrue(playback().isPlaying());

        // Cutting the network and sending the connectivity broadcast brings up a separate
        // no-network dialog.
        network(-1);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames(300);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertNotSame(warning, lost);
        assertTrue("the no-network dialog shows", lost.isShowing());

        // When Wi-Fi returns, the same broadcast closes that dialog and playback continues.
        network(ConnectivityManager.TYPE_WIFI);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames(300);
        assertFalse(lost.isShowing());
        assertTrue(playback().isPlaying());
    }
}
