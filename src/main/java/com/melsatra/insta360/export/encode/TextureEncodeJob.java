/*
 * Renders a pano renderer's animation into an offscreen target and feeds each rendered texture to
 * a TextureEncoder. An EncodeTask, on its own thread, loops per frame: it posts this job through
 * runOnGlThread, blocks on frameSemaphore until run has drawn into the target and released a
 * permit, then wraps the target's texture in a timestamped ARTexture and posts it to the encoder.
 * Encoder callbacks release the encoder, delete the output when needed and forward to the outer
 * callbacks. Stopping goes through stopAndWait, which waits for the loop, or requestStop, which
 * leaves the encoder stop to the error path.
 */
package com.melsatra.insta360.export.encode;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;

import com.melsatra.arcompose.ARTexture;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.pano.animation.AnimationRunner;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;

public final class TextureEncodeJob implements TextureEncoder.Callbacks, Runnable {

    /**
     * Handshake between the encode loop and the GL thread; it starts at zero, so acquire blocks
     * until run releases one permit per frame.
     */
    private Semaphore frameSemaphore = new Semaphore(0);

    private Insta360PanoRenderer glRenderer;
    // OpenGL thread
    public Handler handler;

    /**
     * Built on the GL thread by initRenderTarget, sized to the aligned crop.
     */
    org.b.k.b renderTarget;

    public AnimationRunner timeline;
    private int width, height;
    public Rect cropRect;

    public TextureEncoder.Callbacks callbacks;

    public int frameRate;
    public int bitRate;
    public String outputPath;
    public EncodeTask encodeTask;
    public boolean realTime;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean initialized;
    public boolean keepOutput;

    public TextureEncodeJob(Insta360PanoRenderer glRenderer,
                            int frameRate, int width, int height, int bitRate, String outputPath,
                            boolean keepOutput) {
        this.glRenderer = glRenderer;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        // The default crop is the whole output, so both offsets start at zero and alignment only
        // trims sizes that are not multiples of four.
        this.cropRect = new Rect(0, 0, width, height);
        this.realTime = false;
        this.keepOutput = keepOutput;
    }

    /**
     * Passed as the matrix argument of every ARTexture this job posts.
     */
    public static final float[] identityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public TextureEncoder textureEncoder;

    /**
     * Rounds the crop width down to a multiple of four: 1003 gives 1000 and 1000 stays. Widths
     * under four give zero.
     */
    public static int alignedWidth(Rect cropRect) {
        int cropWidth = cropRect.right - cropRect.left;
        if (cropWidth % 4 != 0) {
            cropWidth = (cropWidth / 4) * 4;
        }
        return cropWidth;
    }

    /**
     * Same rounding for height: a crop from top 0 to bottom 723 gives 720.
     */
    public static int alignedHeight(Rect cropRect) {
        int cropHeight = cropRect.bottom - cropRect.top;
        if (cropHeight % 4 != 0) {
            cropHeight = (cropHeight / 4) * 4;
        }
        return cropHeight;
    }

    //提交到OpenGL线程执行
    public final void runOnGlThread(Runnable runnable) {
        // Uses the job's own handler when set; otherwise the job goes to the renderer's queueTask.
        if (handler != null) {
            handler.post(runnable);
        } else {
            glRenderer.queueTask(runnable);
        }
    }

    /**
     * Synchronized with onComplete so encoder release and file deletion don't interleave.
     * requestStop makes the loop end without calling stop on the encoder released here, and the
     * partial output is deleted before callbacks learn of the error.
     */
    @Override
    public synchronized final void onError(int error) {
        Log.info("xym", "mTextureEncoder onError:" + error);
        if (encodeTask != null) {
            encodeTask.requestStop();
        }
        this.releaseEncoder();
        this.deleteOutputFile();

        if (callbacks != null) {
            callbacks.onError(error);
        }
    }

    private void deleteOutputFile() {
        if (outputPath != null) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The encoder is released before callbacks run, and the output is kept unless the encode task
     * was cancelled.
     */
    @Override
    public synchronized final void onComplete() {
        Log.info("xym", "mTextureEncoder onComplete");
        this.releaseEncoder();

        if (encodeTask.cancelled) {
            this.deleteOutputFile();
        }

        if (callbacks != null) {
            callbacks.onComplete();
        }
    }

    /**
     * The initialized flag keeps later frames from building a second target; it is called from
     * run, on the GL thread.
     */
    private synchronized void initRenderTarget() {
        if (!initialized) {
            renderTarget = new org.b.k.b(glRenderer.getRenderer(), "live_capture", alignedWidth(cropRect), alignedHeight(cropRect));
            renderTarget.c();
            initialized = true;
        }
    }

    /**
     * One encode session, run on its own thread, in fixed-frame mode through encodeFrames or in
     * real-time mode, depending on realTime.
     */
    public final class EncodeTask implements Runnable {
        protected volatile boolean running;
        protected boolean stopped;
        protected boolean cancelled;
        protected volatile Semaphore pauseSemaphore;

        /**
         * Chooses whether the finally block stops the encoder: false after stopAndWait, true after
         * requestStop.
         */
        protected boolean deferStop;

        /**
         * Blocks the caller until run's finally releases pauseSemaphore, but only while the loop
         * is running; otherwise it just marks the task stopped.
         */
        public final synchronized void stopAndWait() {
            stopped = true;
            deferStop = false;
            pauseSemaphore = new Semaphore(0);
            if (running) {
                try {
                    pauseSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public final void requestStop() {
            stopped = true;
            deferStop = true;
        }

        public final void cancel() {
            this.cancelled = true;
        }

        private void encodeFrames() throws Exception {
            long frameTimeNs;
            running = true;
            long encoderStartTime = System.nanoTime();
            Log.info("xym", "start frameSureEncoder :" + encoderStartTime);
            // At 30 fps this is 33,333,333 ns.
            long frameIntervalNs = 1000000000 / frameRate;
            // Duration is treated as milliseconds: 5000 ms at 30 fps gives 150 frames, and a
            // duration shorter than one frame gives zero, so the loop is skipped.
            long frameNum = (int) (timeline.getDuration() * frameRate / 1000.0f);
            if (timeline.getListener() != null) {
                timeline.getListener().onStart();
            }
            for (long i = 1; i <= frameNum; ++i) {
                if (stopped) {
                    break;
                }
                long currentTime = i - 1;
                // Progress uses the frame's start, i-1, so with 150 frames it runs from 0 to
                // 149/150 and never reaches 1.
                double progress = currentTime * 1.0f
                        / frameNum;

                timeline.notifyListeners(progress);

                if (timeline.getListener() != null) {
                    timeline.getListener().onProgress(progress);
                }
                runOnGlThread(TextureEncodeJob.this);

                // Waits until run on the GL thread has drawn this frame into renderTarget.
                frameSemaphore.acquire();

                // Timestamps are evenly spaced from the start time, the first one interval after
                // it, regardless of how long rendering takes.
                frameTimeNs = encoderStartTime + i * frameIntervalNs;
                ARTexture arTexture = new ARTexture(renderTarget.i().c(), ARTexture.Type.GLES2_2D, identityMatrix, null, glRenderer.getEglContext(), glRenderer.getNativeHandle(), frameTimeNs);
                if (textureEncoder != null) {
                    android.util.Log.i("xym", "mTextureEncoder textureEncoder :" + frameTimeNs);
                    textureEncoder.postFrame(arTexture);
                }
            }

            if (timeline.getListener() != null) {
                timeline.getListener().onEnd();
            }
        }

        @Override
        public final void run() {
            try {
                long frameIntervalMs;

                if (realTime) {
                    running = true;
                    long encoderStartTime = System.nanoTime();
                    Log.info("xym", "start realTimeEncoder :" + encoderStartTime);
                    // Integer division truncates: 30 fps gives 33 ms and 60 fps gives 16 ms.
                    frameIntervalMs = 1000000000 / frameRate / 1000000L;
                    while (!stopped) {
                        long startTime = System.currentTimeMillis();

                        runOnGlThread(TextureEncodeJob.this);

                        frameSemaphore.acquire();

                        long endTime = System.currentTimeMillis();
                        long elapsedTime = endTime - startTime;
                        // Only the part of the interval not already spent rendering is slept; a
                        // frame slower than the interval is posted at once.
                        long remainTime = frameIntervalMs - elapsedTime;
                        // Checked both before and after the sleep, so no frame is posted once a
                        // stop has been requested.
                        if (stopped) {
                            return;
                        }
                        if (remainTime > 0) {
                            android.util.Log.i("xym", "mTextureEncoder delay :" + remainTime);
                            Thread.sleep(remainTime);
                        }
                        if (stopped) {
                            return;
                        }
                        // Real-time frames are stamped with the clock after the sleep rather than
                        // on a fixed grid.
                        ARTexture arTexture = new ARTexture(renderTarget.i().c(), ARTexture.Type.GLES2_2D, identityMatrix, null, glRenderer.getEglContext(), glRenderer.getNativeHandle(), System.nanoTime());
                        if (textureEncoder != null) {
                            android.util.Log.i("xym", "mTextureEncoder textureEncoder :" + System.nanoTime());
                            textureEncoder.postFrame(arTexture);
                        }
                    }
                } else {
                    encodeFrames();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Log.info("xym", "finish encode ");
                // Skipped after requestStop, where the error path releases the encoder itself.
                if (!deferStop) {
                    if (textureEncoder != null) {
                        Log.info("xym", "mTextureEncoder stop");
                        textureEncoder.stop();
                    }
                }
                // Cleared before the release so a later stopAndWait does not block.
                running = false;
                // Set only by stopAndWait.
                if (pauseSemaphore != null) {
                    pauseSemaphore.release();
                }
            }
        }
    }

    /**
     * Runs on the GL thread once per frame and always ends by releasing one frameSemaphore permit.
     */
    @Override
    public final void run() {
        initRenderTarget();

        // Temporarily sizes the effect source and animation engine to the output; both are set
        // back to the renderer's own size afterwards.
        glRenderer.getRenderEffectSource().setOrigin(width, height);
        if (glRenderer.getAnimationEngine() != null) {
            glRenderer.getAnimationEngine().setSize(width, height);
        }
        // With no animation engine nothing is drawn, but the permit is still released so the
        // encode loop does not block forever.
        if (glRenderer.getAnimationEngine() == null) {
            glRenderer.getRenderEffectSource().setOrigin(glRenderer.width, glRenderer.height);
            frameSemaphore.release();
            return;
        }

        // Saved so the renderer's own target and offsets can be restored after this offscreen
        // draw.
        int savedRenderTarget = glRenderer.getAnimationEngine().getRenderTarget();
        int savedOffsetX = glRenderer.getAnimationEngine().getOffsetX();
        int savedOffsetY = glRenderer.getAnimationEngine().getOffsetY();

        glRenderer.getAnimationEngine().setRenderTarget(renderTarget.j());
        // The crop offsets feed the output offsets. For example, crop (100,50,1100,650) with height
        // 720 gives -100 and -70.
        glRenderer.getAnimationEngine().setOffsetX(-cropRect.left);
        glRenderer.getAnimationEngine().setOffsetY(cropRect.bottom - height);

        javax.microedition.khronos.egl.EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        javax.microedition.khronos.egl.EGLContext context = egl.eglGetCurrentContext();

        // Draw failures are caught so the restore and the semaphore release below still happen.
        try {
            context.getGL();
            glRenderer.drawFrame();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        glRenderer.getAnimationEngine().setRenderTarget(savedRenderTarget);
        glRenderer.getAnimationEngine().setOffsetX(savedOffsetX);
        glRenderer.getAnimationEngine().setOffsetY(savedOffsetY);

        glRenderer.getRenderEffectSource().setOrigin(glRenderer.width, glRenderer.height);
        if (glRenderer.getAnimationEngine() != null) {
            glRenderer.getAnimationEngine().setSize(glRenderer.width, glRenderer.height);
        }

        // glFinish makes the frame complete before the encode thread, woken next, hands the
        // texture to the encoder.
        GLES20.glFinish();
        frameSemaphore.release();
    }

    @Override
    public final void onInfo(int what, int info, Object extras) {
        if (callbacks != null) {
            callbacks.onInfo(what, info, extras);
        }
    }

    /**
     * Nulls the field so a second release from onError or onComplete does nothing, and later
     * postFrame calls are skipped.
     */
    private void releaseEncoder() {
        if (textureEncoder != null) {
            Log.info("xym", "mTextureEncoder release");
            textureEncoder.release();
            textureEncoder = null;
        }
    }
}
