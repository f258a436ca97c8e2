package com.cyvenor.insta360player.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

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
