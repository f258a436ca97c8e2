package com.cyvenor.insta360player.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import android.content.Intent;

import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/** Starts the replacement server on data files a test writes, with the JVM pointed at it. */
public abstract class ServerTestSupport {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(data.getRoot()).useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty(CameraManager.FRAME_PROPERTY);
    }

    /** Gives the camera stand-in a frame with a QR code of the text (needs native graphics). */
    protected void cameraSees(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File image = new File(data.getRoot(), "frame.png");
        FileOutputStream out = new FileOutputStream(image);
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty(CameraManager.FRAME_PROPERTY, image.getAbsolutePath());
    }

    /** Runs the scanner started by the screen and hands its result back to the screen. */
    protected static void scan(android.app.Activity screen) throws Exception {
        Intent scanIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        shadowOf(screen).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Makes the server answer the URL host+path with the given bytes. */
    protected void serve(String hostAndPath, byte[] content) throws Exception {
        File file = new File(data.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    protected void serve(String hostAndPath, String content) throws Exception {
        serve(hostAndPath, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
