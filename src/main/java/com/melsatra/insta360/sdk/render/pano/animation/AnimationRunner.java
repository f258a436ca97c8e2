/*
 * Drives a time-based animation on its own background thread. start() queues an AnimationTask that
 * sleeps for its delay, calls the listener's onStart, then about every 16 ms computes a progress
 * in [0, 1] and hands it to the AnimationListener and to each registered Tweenable. Progress comes
 * from a ProgressSource if one is set, otherwise from elapsed time over duration. stop() cancels
 * and blocks until the task finishes, and once a task starts running, its finally block always
 * calls onEnd.
 */
package com.melsatra.insta360.sdk.render.pano.animation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 用于动画系统中主要的动画类
 */
public final class AnimationRunner {
    protected AnimationListener listener;
    protected ProgressSource valueProvider;
    protected AnimationTask task;
    /**
     * Single thread, so a newly started task runs only after the previous one has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected List<Tweenable> listeners = new ArrayList<>();
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis.
     */
    protected long duration; // 现实时间

    public AnimationRunner(long duration) {
        this.duration = duration;
    }

    /**
     * Holds the list lock while calling setProgress, so addListener on another thread waits until
     * the pass ends.
     */
    public final void notifyListeners(double progress) {
        synchronized(this.listeners) {
            Iterator tweenables = this.listeners.iterator();

            while(tweenables.hasNext()) {
                Tweenable tweenable = (Tweenable)tweenables.next();
                tweenable.setProgress(progress);
            }

        }
    }


    public final AnimationListener getListener() {
        return this.listener;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public final void addListener(Tweenable tweenable) {
        synchronized (this.listeners) {
            this.listeners.add(tweenable);
        }
    }

    /**
     * The old task is only flagged, not awaited; it exits at its next cancel check while the new
     * task waits in the executor queue.
     */
    public final void start() {
        if (this.task != null) {
            this.task.cancel();
        }

        this.task = new AnimationTask();
        this.executor.execute(this.task);
    }

    /**
     * Blocks the caller until the current task releases finished; with no task it returns at once.
     */
    public final void stop() {
        if (this.task != null) {
            this.task.cancelAndWait();
        }

    }

    final class AnimationTask implements Runnable {
        protected volatile boolean cancelled;
        /**
         * Starts with no permits; run() releases one in finally, and cancelAndWait takes it and
         * gives it back so later waiters pass too.
         */
        protected Semaphore finished = new Semaphore(0);
        /**
         * 1 plays one pass, -1 repeats until cancelled, and each further positive count adds a
         * pass.
         */
        protected int repeatCount = 1;
        protected long startTime;
        protected long delay = 0L;

        public AnimationTask() {
        }

        public final void cancel() {
            this.cancelled = true;
        }

        public final void cancelAndWait() {
            this.cancelled = true;

            try {
                this.finished.acquire();
                this.finished.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public final void run() {
            try {
                Thread.sleep(this.delay); // 休眠

                double progress;
                if (AnimationRunner.this.listener != null) {
                    AnimationRunner.this.listener.onStart();
                }

                do {
                    // Trace with repeatCount 1: the first pass drops it to 0, and the check after
                    // that pass returns. With -1 the count never changes and passes repeat until
                    // cancelled.
                    if (this.repeatCount <= 0 && this.repeatCount != -1) {
                        return;
                    }

                    if (this.repeatCount > 0) {
                        --this.repeatCount;
                    }

                    this.startTime = System.currentTimeMillis();
                    if (this.cancelled) {
                        return;
                    }

                    while(true) {
                        long currTime = System.currentTimeMillis();
                        if (currTime - this.startTime > AnimationRunner.this.duration) {
                            break;
                        }

                        if (AnimationRunner.this.valueProvider != null) {
                            progress = AnimationRunner.this.valueProvider.getValue();
                        } else {
                            // Elapsed over duration in float: 250 ms of a 1000 ms duration gives
                            // 0.25. The check above leaves the loop once elapsed exceeds duration,
                            // so the last value sent comes from the final tick inside it.
                            progress = (System.currentTimeMillis() - this.startTime) * 1.0F / (float)AnimationRunner.this.duration;
                        }

                        // A ProgressSource value outside the range, such as 1.3, is clamped to [0,
                        // 1].
                        if (progress > 1.0D) {
                            progress = 1.0D;
                        }

                        if (progress < 0.0D) {
                            progress = 0.0D;
                        }

                        // Checked after computing but before notifying, so a cancelled task sends
                        // no further progress.
                        if (this.cancelled) {
                            break;
                        }

                        if (AnimationRunner.this.listener != null) {
                            AnimationRunner.this.listener.onProgress(progress);
                        }

                        AnimationRunner.this.notifyListeners(progress);
                        Thread.sleep(16L);
                    }
                } while(!this.cancelled);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The release comes before onEnd, so a thread blocked in stop() may resume while
                // onEnd is still running.
                this.finished.release();
                if (AnimationRunner.this.listener != null) {
                    AnimationRunner.this.listener.onEnd();
                }

            }

        }
    }

    public interface AnimationListener {
        void onStart();

        void onProgress(double progress);

        void onEnd();
    }

    public interface ProgressSource {
        double getValue();
    }
}
