/*
 * Drives the address screen's network jobs, the list screen's scan action and the splash refresher
 * under Robolectric, against the replacement server. Each test serves a canned body under a
 * host-and-path key and triggers the job through the screen's own handlers. Because the jobs
 * finish off the main thread, the test then polls with waitUntil for the player intent, toast or
 * stored value the job ends in. The playerIntent and toast helpers both consume what they read, so
 * each call matches exactly one expected outcome. The splash test launches twice, and the second
 * launch depends on the preference the first one stored.
 */
package com.cyvenor.insta360player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.FileUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;
import com.cyvenor.insta360player.utils.SplashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ReplacementServer;

/** The network jobs of the address screen and the splash refresher, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends ServerTestSupport {
    /**
     * Key the live-info reply is served under. The error test deletes the file of this name under
     * data's root, so the next lookup gets no reply at all.
     */
    private static final String BY_NUMBER = "api.hz.vendor.example/Live/Index/getLiveInfoByPostNumber";

    /**
     * Builds a new, fully set-up address screen on each call, types the text and presses go with a
     * null view. The activity is returned so callers can read the intent it starts once the job
     * completes.
     */
    private InputUrlActivity goTo(String text) throws Exception {
        final InputUrlActivity activity = Robolectric.buildActivity(InputUrlActivity.class).setup().get();
        activity.mEdInputUrl.setText(text);
        activity.onClickGoTo(null);
        return activity;
    }

    private static Intent playerIntent(final android.app.Activity activity) throws Exception {
        // Peeks rather than takes while waiting, so the intent is still queued for the take below;
        // a non-player target fails the assertion.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String toast() throws Exception {
        // Waits for any toast, returns its text and clears the toast record, so the next call
        // waits for a new toast instead of seeing this one again.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private static String live(String start, String end, String now) {
        // A successful reply whose stream window runs from start to end, with the server clock at
        // now. Where now falls against that window decides the outcome: inside it plays, before it
        // the stream has not opened, after it the stream has finished.
        return "{\"flag\":true,\"errCode\":0,\"data\":{\"rtmp_url\":\"rtmp://live.example/app/s1\",\"title\":\"Opening\","
                + "\"start_time\":\"" + start + "\",\"end_time\":\"" + end + "\",\"now_time\":\"" + now + "\"}}";
    }

    @Test
    public void postNumberPlaysTheLiveStreamAndIsRemembered() throws Exception {
        // Now lies one hour into a two-hour window, so the stream plays.
        serve(BY_NUMBER, live("2024-05-01 10:00", "2024-05-01 12:00", "2024-05-01 11:00"));

        Intent intent = playerIntent(goTo("12345"));

        assertEquals("rtmp://live.example/app/s1", intent.getStringExtra("url"));
        assertEquals("Opening", intent.getStringExtra("title"));
        // The post number is sent as a form field.
        assertEquals("post_number=12345", server.last(BY_NUMBER).body);
        // A second, newly built address screen opens already holding the number, which shows the
        // number was stored when it played.
        assertEquals("12345", Robolectric.buildActivity(InputUrlActivity.class).setup().get()
                .mEdInputUrl.getText().toString());
    }

    @Test
    public void liveInfoErrorsShowTheirToasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Error code 301 maps to the invalid-post toast and 500 to the not-found toast. Each goTo
        // builds its own screen, so earlier results do not carry over.
        serve(BY_NUMBER, "{\"flag\":false,\"errCode\":301}");
        goTo("1");
        assertEquals(app.getString(R.string.invalid_post), toast());
        serve(BY_NUMBER, "{\"flag\":false,\"errCode\":500}");
        goTo("2");
        assertEquals(app.getString(R.string.canot_find_post), toast());
        // The window opens an hour after now, so the live stream has not started yet.
        serve(BY_NUMBER, live("2024-05-01 12:00", "2024-05-01 14:00", "2024-05-01 11:00"));
        goTo("3");
        assertEquals(app.getString(R.string.live_unopened), toast());
        // The window closed an hour before now, so the live stream has finished.
        serve(BY_NUMBER, live("2024-05-01 08:00", "2024-05-01 10:00", "2024-05-01 11:00"));
        goTo("4");
        assertEquals(app.getString(R.string.live_completed), toast());
        // With no reply to serve, the request itself fails and the generic request-failed toast
        // shows.
        new File(data.getRoot(), BY_NUMBER).delete();
        goTo("5");
        assertEquals(app.getString(R.string.playlist_activity_request_data_failed), toast());
    }

    @Test
    public void liveStreamUrlPlaysItsRtmpAddress() throws Exception {
        // A play address with a name parameter is resolved through the live-info call, which posts
        // the stream name and the address's host. The name also becomes the title.
        serve("ml.vendor.example/nanolive/liveinfo", "{\"rtmp\":\"rtmp://ml.example/live/cam7\"}");

        Intent intent = playerIntent(goTo("http://mlcdn.east.vendor.example/live/play?name=cam7"));

        assertEquals("rtmp://ml.example/live/cam7", intent.getStringExtra("url"));
        assertEquals("cam7", intent.getStringExtra("title"));
        assertEquals("stream_name=cam7&domain=mlcdn.east.vendor.example",
                server.last("nanolive/liveinfo").body);
    }

    @Test
    public void webLoaderPlaysCloudPagesAndSharedPosts() throws Exception {
        // The page title becomes the player title, and the 960p address assigned in the page
        // script becomes the url.
        serve("cloud.vendor.example/post/abc", "<html><head><title>Harbour at dawn</title></head>"
                + "<script>var v960p = \"http://media.vendor.example/v/abc_960.mp4\";</script></html>");
        Intent intent = playerIntent(goTo("https://cloud.vendor.example/post/abc"));
        assertEquals("http://media.vendor.example/v/abc_960.mp4", intent.getStringExtra("url"));
        assertEquals("Harbour at dawn", intent.getStringExtra("title"));
        // The page is fetched with an English accept-language header.
        assertEquals("en", server.last("cloud.vendor.example").headers.get("accept-language"));

        // A share link's last path segment is sent as a post id to the download API, and the
        // reply's hd address is what gets played.
        serve("api.vendor.example/share/v1/userShare/download",
                "{\"code\":0,\"data\":{\"downloadInfo\":{\"hd\":\"https://media.vendor.example/p/77.insv\"}}}");
        intent = playerIntent(goTo("https://share.vendor.example/post/p77"));
        // The served address is https, but the player receives it as http.
        assertEquals("http://media.vendor.example/p/77.insv", intent.getStringExtra("url"));
        ReplacementServer.Received share = server.last("userShare/download");
        // The download call itself must still go over https.
        assertTrue(share.url.startsWith("https://"));
        assertEquals("{ \"id\":\"p77\", \"type\":\"post\" }", share.body);
    }

    @Test
    public void useGvrHandsTheAddressToTheGvrApp() throws Exception {
        // The flag is a static shared by every test in the process, so the finally block restores
        // it even when an assertion fails.
        Insta360PlayerApplication.isDevMode = true;
        try {
            Application app = RuntimeEnvironment.getApplication();
            // With checkActivities on, starting an activity that nothing resolves throws. The
            // first press, made before the external player is registered, therefore ends in a
            // toast and starts nothing.
            shadowOf(app).checkActivities(true);
            InputUrlActivity activity = Robolectric.buildActivity(InputUrlActivity.class).setup().get();
            activity.mCbUseGvr.setChecked(true);
            // The horizontal-stereo choice reaches the external player as modeType 1.
            activity.mRgModeType.check(R.id.id_hori_stereo);
            activity.mEdInputUrl.setText("http://media.vendor.example/v/a.mp4");
            activity.onClickGoTo(null);
            assertNotNull(ShadowToast.getLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Registers the external player's activity for its action with the default category,
            // so the same press now resolves and the intent is recorded.
            ComponentName gvr = new ComponentName("org.gearvrf.gvrinsta360extend", "org.gearvrf.gvrinsta360extend.Player");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(gvr);
            IntentFilter filter = new IntentFilter("org.gearvrf.gvrinsta360extend.player");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(gvr, filter);
            activity.onClickGoTo(null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("org.gearvrf.gvrinsta360extend", intent.getPackage());
            assertEquals(1, intent.getIntExtra("modeType", -1));
            assertTrue(intent.getBooleanExtra("isVideo", false));
            assertEquals("http://media.vendor.example/v/a.mp4", intent.getStringExtra("url"));
        } finally {
            Insta360PlayerApplication.isDevMode = false;
        }
    }

    /** Scans the text with the first screen's scan action and returns the player intent it leads to. */
    private static Intent scanned(PlayListActivity list) throws Exception {
        // The scan action must open its screen for result with request code 102 before scan
        // answers that request.
        shadowOf(list).clickMenuItem(R.id.action_scan);
        assertEquals(102, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        scan(list);
        return playerIntent(list);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedLiveLinksAndStreamAddressesArePlayed() throws Exception {
        // One list screen serves all three scans, and each scanned call takes its own player
        // intent off the queue.
        PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        // A live page address is looked up by page_url, which is sent URL-encoded.
        serve("api.hz.vendor.example/Live/Index/getLiveInfoByPageUrl", live("2024-05-01 10:00", "2024-05-01 12:00", "2024-05-01 11:00"));
        cameraSees("http://live.vendor.example/room/42");
        assertEquals("rtmp://live.example/app/s1", scanned(list).getStringExtra("url"));
        assertEquals("page_url=http%3A%2F%2Flive.vendor.example%2Froom%2F42", server.last("getLiveInfoByPageUrl").body);

        serve("ml.vendor.example/nanolive/liveinfo", "{\"rtmp\":\"rtmp://ml.example/live/cam7\"}");
        // Here the stream address is https; it still resolves through the same live-info call.
        cameraSees("https://mlcdn.east.vendor.example/live/play?name=cam7");
        assertEquals("rtmp://ml.example/live/cam7", scanned(list).getStringExtra("url"));

        // An rtmp address needs no lookup and is played exactly as scanned.
        cameraSees("rtmp://live.example/app/s9");
        assertEquals("rtmp://live.example/app/s9", scanned(list).getStringExtra("url"));
    }

    @Test
    public void splashPackageIsFetchedAndUnzipped() throws Exception {
        // Builds a zip in memory holding one index page under splash/, which the package address
        // then returns.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("splash/index.html"));
        out.write("<html>welcome</html>".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        serve("static.vendor.example/splash/v2.zip", zip.toByteArray());
        // The splash API reply points at the package address.
        serve("api.vendor.example/dev/v1/splash/player",
                "{\"data\":{\"splash\":{\"url\":\"http://static.vendor.example/splash/v2.zip\"}}}");

        // Launching the list screen starts the splash refresh in the background.
        Robolectric.buildActivity(PlayListActivity.class).setup();

        // local_url only equals the package address once the refresh has completed, so the index
        // file check is made after this wait.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "http://static.vendor.example/splash/v2.zip".equals(
                        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).getString("local_url"));
            }
        });
        assertTrue(SplashManager.getIndexFile().isFile());
        // The splash API request carries an English x-language header.
        assertEquals("en", server.last("splash/player").headers.get("x-language"));

        // Once the folder is deleted, a second launch must fetch and unpack the package again even
        // though local_url still holds its address.
        FileUtils.deleteRecursively(new File(SplashManager.splashDir), true);
        Robolectric.buildActivity(PlayListActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getIndexFile().isFile();
            }
        });
    }
}
