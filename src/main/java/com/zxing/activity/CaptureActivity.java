/*
 * Scans camera frames for a code until one decodes, then ends the activity with RESULT_OK and the
 * text. While resumed, requestFrame runs on the main-thread handler and hands the frame grab and
 * decode to a new thread, which posts the outcome back. A text calls handleDecode; otherwise
 * another request is scheduled 500 ms later, but only while scanning is still true. The reader is
 * configured once in onCreate, before onResume starts the first request. decode is synchronized on
 * the activity, so overlapping worker threads use the reader one at a time.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.cyvenor.insta360player.R;
import com.google.a.a.HybridBinarizer;
import com.google.a.a_2;
import com.google.a.c_2;
import com.google.a.e_2;
import com.google.a.h;
import com.google.a.i;
import com.google.a.k;
import com.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * QR scanner: decodes camera preview frames until one holds a code, then returns RESULT_OK with the
 * decoded text in the extra "result".
 */
public class CaptureActivity extends Activity {
    /**
     * Delay in milliseconds between a frame that held no code and the next request.
     */
    private static final long FRAME_INTERVAL_MS = 500;

    private final i reader = new i();
    private Handler handler;
    /**
     * Set in onResume and cleared in onPause, both on the main thread, and read only on the main
     * thread when deciding whether to schedule another request.
     */
    private boolean scanning;

    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so the frame grab and the decode stay off the
                    // main thread; only the resulting text is posted back to handler.
                    final String text = decode(CameraManager.takeFrame());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                handleDecode(text);
                            } else if (scanning) {
                                // A frame with no code reschedules only while scanning holds, so a
                                // pause stops the loop even if a decode was already running.
                                handler.postDelayed(requestFrame, FRAME_INTERVAL_MS);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        handler = new Handler();
        // One hint is set: key e_2.c maps to a vector holding only a_2.a, and it is given to the
        // reader before any frame is decoded.
        Vector formats = new Vector();
        formats.addElement(a_2.a);
        Hashtable hints = new Hashtable();
        hints.put(e_2.c, formats);
        reader.a(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        handler.post(requestFrame);
    }

    @Override
    protected void onPause() {
        scanning = false;
        // Drops a request still waiting in the handler's queue, such as one scheduled 500 ms after
        // an empty frame.
        handler.removeCallbacks(requestFrame);
        super.onPause();
    }

    /** The text of the code in the frame, or null when there is no frame or no code in it. */
    private synchronized String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        try {
            // A thrown k means the frame gave no result, and it becomes null just like a missing
            // frame.
            return reader.a(new c_2(new HybridBinarizer(new BitmapLuminanceSource(frame)))).a;
        } catch (k e) {
            return null;
        } finally {
            // Runs after every attempt, whether the decode returned, threw k or threw anything
            // else.
            reader.a();
        }
    }

    private void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The grey levels of an ARGB frame. */
    static final class BitmapLuminanceSource extends h {
        private final byte[] luminances;

        BitmapLuminanceSource(Bitmap frame) {
            super(frame.getWidth(), frame.getHeight());
            int[] pixels = new int[a * b];
            frame.getPixels(pixels, 0, a, 0, 0, a, b);
            luminances = new byte[a * b];
            for (int p = 0; p < pixels.length; p++) {
                int red = (pixels[p] >> 16) & 0xff;
                int green = (pixels[p] >> 8) & 0xff;
                int blue = pixels[p] & 0xff;
                // Green is weighted twice. For example, red 200, green 100 and blue 0 give (200 +
                // 200 + 0) / 4 = 100. The cast keeps only the low eight bits, so a level of 255 is
                // stored as the byte -1.
                luminances[p] = (byte) ((red + 2 * green + blue) / 4);
            }
        }

        @Override
        public byte[] a() {
            return luminances;
        }

        @Override
        public byte[] a(int y, byte[] row) {
            // Row y is copied from offset y * a. A buffer that is null or shorter than a is
            // replaced with a new one, so the caller's buffer is reused only when it fits.
            if (row == null || row.length < a) {
                row = new byte[a];
            }
            System.arraycopy(luminances, y * a, row, 0, a);
            return row;
        }
    }
}
