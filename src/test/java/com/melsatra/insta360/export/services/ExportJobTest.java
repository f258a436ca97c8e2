/*
 * Drives ExportManager and ExportService together. Each test hands an ExportRequest to the
 * manager, which starts the service with an intent. The helper builds the service from that
 * intent, calls onStartCommand and pumps the main looper until the manager's listener logs a
 * finish, error or cancel. Inputs are 400x400 JPEGs whose metadata is set to equirectangular. The
 * tests expect such a photo to be cropped to its top half. One test runs no service, to hit the
 * manager's reply timeout.
 */
package com.melsatra.insta360.export.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.export.format.FormatCodes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Exports sent through ExportManager to ExportService, reported back to the manager's listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ExportManager manager;
    /**
     * Each listener callback appends one line, so the order and content of the results compare as
     * a single list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new ExportManager(app);
        manager.listeners.add(new TaskListener() {
            @Override
            public void onFinish(String id) {
                events.add("finish " + id);
            }

            @Override
            public void onError(String id, int error) {
                events.add("error " + id + " " + error);
            }

            @Override
            public void onCancel(String id) {
                events.add("cancel " + id);
            }
        });
    }

    /** A square panorama photo: top-bottom stereo. */
    private String stereoPhoto() throws Exception {
        File file = folder.newFile("stereo.jpg");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The test relies on the shared retriever handing back this same metadata object when the
        // export later asks for this path. Otherwise the projection set here would not be seen.
        ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(file.getPath(), MediaType2.IMAGE);
        metadata.setProjectionType("equirectangular");
        return file.getPath();
    }

    /** Sends the request, runs the service on what the manager sent and waits for the listeners. */
    private String export(ExportRequest request) throws Exception {
        // Counting events first makes the wait end on the first new one. This lets a second export
        // in the same test wait for its own event.
        int before = events.size();
        String id = manager.addTask(request);
        // Takes the intent the manager started from the shadow application, so the service gets
        // exactly what the manager sent.
        Intent sent = shadowOf(app).getNextStartedService();
        ExportService service = Robolectric.buildService(ExportService.class, sent).create().get();
        // the service ends the process on any uncaught exception; not the test's
        Thread.setDefaultUncaughtExceptionHandler(service.defaultExceptionHandler);
        // Called by hand because create() only runs onCreate.
        service.onStartCommand(sent, 0, 1);
        // Waits up to 20 s, idling the main looper so results posted there reach the listener. On
        // a timeout the event list stays unchanged and the assertions fail.
        long deadline = System.currentTimeMillis() + 20000;
        while (events.size() == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return id;
    }

    @Test
    public void stereoPhotoIsExportedAsItsTopHalf() throws Exception {
        File out = new File(folder.getRoot(), "out.jpg");
        ExportRequest request = new ExportRequest();
        request.setInput(stereoPhoto());
        request.setOutput(out.getPath());

        String id = export(request);

        assertEquals(Arrays.asList("finish " + id), events);
        // 400 wide by 200 high is the top half of the square input, read as top-bottom stereo.
        assertEquals(400, request.getCropRect().getWidth());
        assertEquals(200, request.getCropRect().getHeight());
        BufferedImage written = ImageIO.read(out);
        assertEquals(400, written.getWidth());
        assertEquals(200, written.getHeight());
    }

    @Test
    public void batchPipelineExportsAPhotoAtTheCropSize() throws Exception {
        File out = new File(folder.getRoot(), "batch.jpg");
        ExportRequest request = new ExportRequest();
        request.setInput(stereoPhoto());
        request.setOutput(out.getPath());
        // The batch path must give the same 400x200 output as the plain one.
        request.batchProcesses = true;

        String id = export(request);

        assertEquals(Arrays.asList("finish " + id), events);
        BufferedImage written = ImageIO.read(out);
        assertEquals(400, written.getWidth());
        assertEquals(200, written.getHeight());
    }

    @Test
    public void requestTheServiceNeverAnswersTimesOutAs998() throws Exception {
        ExportRequest request = new ExportRequest();
        request.setInput(stereoPhoto());
        request.setOutput(new File(folder.getRoot(), "lost.jpg").getPath());

        String id = manager.addTask(request);
        // No service runs here, so only the manager's timeout can report. Idling 4.9 s gives
        // nothing, and 0.2 s more, 5.1 s in all, gives error 998. The timeout therefore lies
        // between 4.9 and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(Arrays.asList("error " + id + " 998"), events);
    }

    @Test
    public void requestsWithoutSizeOrBitrateAreCancelled() throws Exception {
        File out = new File(folder.getRoot(), "out.mp4");
        ExportRequest noBitrate = new ExportRequest();
        noBitrate.setInput(stereoPhoto());
        noBitrate.setOutput(out.getPath());
        // A video export type with no bitrate set.
        noBitrate.exportType = FormatCodes.VIDEO_TEXTURE_HQ;
        ExportRequest negativeSize = new ExportRequest();
        negativeSize.setInput(noBitrate.getInput());
        negativeSize.setOutput(out.getPath());
        // Width and height of -1 must be rejected too.
        negativeSize.setWidth(-1);
        negativeSize.setHeight(-1);

        String first = export(noBitrate);
        String second = export(negativeSize);

        // Each request gets a cancel in the order sent, and no error or finish.
        assertEquals(Arrays.asList("cancel " + first, "cancel " + second), events);
        // Cancelled requests leave no output file.
        assertFalse(out.exists());
    }
}
