/*
 * Schedules batch image tasks onto a bounded pool of BatchImageWorker instances, making every
 * change to the pool and the pending queue on one HandlerThread. Public calls only post to that
 * thread, and worker completions are posted back to it as well, so mWorkers, mPendingTasks and the
 * per-worker counts need no locks. A task goes to the first worker whose init task it is
 * compatible with; otherwise it gets a new worker while the pool is under its RAM-based limit, and
 * otherwise it waits. Pending tasks are served one at a time by replacing an idle worker with a
 * new one built for the oldest waiting task.
 */
package com.melsatra.arcompose;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.nativeutils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MediaProcessor {

    public static final String TAG = "MediaProcessor";

    /**
     * Maximum number of live workers, set from total RAM in the constructor.
     */
    private int mWorkerLimit = 2;
    private Context mAppContext;

    private ArrayList<WorkerInfo> mWorkers;
    private LinkedList<BatchTask> mPendingTasks;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private boolean mReleased;

    private static class WorkerInfo {
        public BatchImageWorker worker;

        // worker initialized with a sample task which represents basis features to create worker
        // new tasks which are with same features can submit to this worker
        public BatchTask initTask;

        // indicates the worker have tasks currently running
        public int runningTask;

        /**
         * Set when the worker is released, so late completions from it skip the runningTask
         * bookkeeping.
         */
        public boolean released;
    }

    static {
        NativeLibsLoader.load();
    }

    public MediaProcessor(Context appContext) {
        mWorkers = new ArrayList<>(0);
        mPendingTasks = new LinkedList<>();

        mAppContext = appContext.getApplicationContext();
        int totalMem = getRamSizeMB();
        // Example: a device reporting 3500 MB gets 3 workers, 4096 MB or more gets 4, and less
        // than 3072 MB gets 2.
        if (totalMem >= 4096) {
            mWorkerLimit = 4;
        } else if (totalMem >= 3072) {
            mWorkerLimit = 3;
        } else {
            mWorkerLimit = 2;
        }
        Log.info(TAG, "total ram size: " + totalMem + "MB, worker limit: " + mWorkerLimit);

        mHandlerThread = new HandlerThread("MediaProcessor");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Returns at once; initialization, placement and any failure callback happen later on the
     * processor thread.
     */
    public void submit(final BatchTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSubmit(task);
            }
        });
    }

    public void cancelAllQueueingTasks() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancelAllQueueingTasks();
            }
        });
    }

    /**
     * Only the first call does anything. The posted work releases every worker, clears the pending
     * tasks without calling their callbacks, then quits the thread. The caller blocks in join
     * until that thread ends, so this must not be called on the processor thread.
     */
    public void release() {
        if (!mReleased) {
            Log.info(TAG, "release: " + this);
            mReleased = true;

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    Log.info(TAG, "do release");

                    for (WorkerInfo info : mWorkers) {
                        Log.info(TAG, "release one worker");
                        info.worker.release();
                        info.runningTask = 0;
                        info.initTask = null;
                        info.released = true;
                    }
                    mWorkers.clear();
                    mPendingTasks.clear();
                    mHandlerThread.quit();
                }
            });

            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels queued work in every worker, zeroes their running counts and completes each pending
     * task with -231. Completions that still arrive afterwards find a zero count and are only
     * logged.
     */
    private void onCancelAllQueueingTasks() {

        Log.info(TAG, "onCancelAllQueueingTasks");

        Iterator<WorkerInfo> iterator = mWorkers.iterator();
        while (iterator.hasNext()) {
            WorkerInfo info = iterator.next();
            info.worker.cancelAllQueueingTasks();
            info.runningTask = 0;
        }
        for (BatchTask task : mPendingTasks) {
            task.onTaskComplete(-231, null);
        }
        mPendingTasks.clear();
    }

    /**
     * A failing initTask completes the task with its code at once. While tasks are pending, new
     * ones queue behind them even if a compatible worker exists, which keeps the order.
     */
    private void onSubmit(BatchTask task) {
        int rc = 0;
        if ((rc = task.initTask()) != 0) {
            task.onTaskComplete(rc, null);
        } else if (mPendingTasks.isEmpty()) {
            Iterator<WorkerInfo> iterator = mWorkers.iterator();
            while (iterator.hasNext()) {
                WorkerInfo info = iterator.next();
                if (task.isCompatibleWithTask(info.initTask)) {
                    submitTask(task, info);
                    return;
                }
            }

            if (mWorkers.size() < mWorkerLimit) {
                Log.info(TAG, "create worker");
                try {
                    WorkerInfo info = createWorkerInfo(task);
                    mWorkers.add(info);

                    submitTask(task, info);
                } catch (BatchImageWorker.WorkerCreateException e) {
                    Log.error(TAG, "failed create worker for task: " + task);
                    task.onTaskComplete(e.getErrorCode(), null);
                }
            } else {
                Log.info(TAG, "no worker can submit current task, pending commit it: " + task);
                mPendingTasks.add(task);
                // With the pool full, this tries at once to replace an idle worker, so the new
                // pending task need not wait for a completion.
                onProcessPendingTasks();
            }
        } else {
            Log.info(TAG, "pending commit task: " + task);
            mPendingTasks.add(task);
        }
    }

    private void submitTask(BatchTask task, WorkerInfo info) {

        // A negative result completes the task with that code and leaves the running count
        // unchanged.
        int rc = info.worker.submit(task);
        if (rc < 0) {
            Log.error(TAG, "failed submit task: " + rc);
            task.onTaskComplete(rc, null);
        } else {
            info.runningTask++;
            Log.info(TAG, "task submitted, id:" + task.id + "(@worker: " + info + ")");
        }
    }

    private WorkerInfo createWorkerInfo(final BatchTask task) throws BatchImageWorker.WorkerCreateException {
        WorkerInfo info = new WorkerInfo();

        // The completion is posted to the processor thread, so the bookkeeping on info runs there
        // whatever thread the worker reports from.
        info.worker = new BatchImageWorker(task, new BatchImageWorker.TaskCallback() {
            @Override
            public void onTaskComplete(final BatchImageWorker worker, final BatchTask task, final int result, final byte[] outImgBuf) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaProcessor.this.onTaskComplete(info, task, result, outImgBuf);
                    }
                });
            }
        });
        info.initTask = task;

        return info;
    }

    /**
     * Serves at most one pending task per call. The first worker with no running tasks is released
     * and removed, and a new worker built for the oldest pending task takes it. Nothing happens
     * while every worker is busy, and each task completion calls this again.
     */
    private void onProcessPendingTasks() {
        if (mPendingTasks.isEmpty()) {
            return;
        }

        WorkerInfo targetInfo = null;

        // pick an idle worker to free
        Iterator<WorkerInfo> iterator = mWorkers.iterator();
        while (iterator.hasNext()) {
            WorkerInfo info = iterator.next();
            if (info.runningTask <= 0) {
                iterator.remove();
                targetInfo = info;
                break;
            }
        }

        if (targetInfo != null) {
            Log.info(TAG, "release worker");
            targetInfo.worker.release();
            targetInfo.worker = null;
            targetInfo.initTask = null;
            targetInfo.runningTask = 0;
            targetInfo.released = true;

            Log.info(TAG, "create new worker");
            BatchTask task = mPendingTasks.removeFirst();
            try {
                WorkerInfo info = createWorkerInfo(task);
                mWorkers.add(info);
                submitTask(task, info);
            } catch (BatchImageWorker.WorkerCreateException e) {
                Log.error(TAG, "create worker for task: " + task + " failed");
                task.onTaskComplete(e.getErrorCode(), null);
            }
        }
    }

    /**
     * Counts the task off its worker unless the worker was released or a cancel already cleared
     * its count. It then passes the result to the task and lets one pending task in.
     */
    private void onTaskComplete(WorkerInfo info, BatchTask task, int result, byte[] outImgBuf) {
        Log.info(TAG, "task complete, task:" + task + "(@worker: " + info + "), result: " + result);

        if (info.released) {
            Log.info(TAG, "task finished on a released worker: " + info);
        } else if (info.runningTask > 0) {
            info.runningTask--;
        } else {
            Log.info(TAG, "some task finished after cancel queueing tasks");
        }

        task.onTaskComplete(result, outImgBuf);

        onProcessPendingTasks();
    }


    /**
     * Total device RAM in MB; for example, 4,294,967,296 bytes gives 4096.
     */
    private int getRamSizeMB() {
        ActivityManager activityService = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityService.getMemoryInfo(memInfo);
        return ((int) (memInfo.totalMem / 1024L / 1024L));
    }

    @Override
    protected void finalize() throws Throwable {
        // Falls back to releasing here, which joins the processor thread from the finalizer.
        if (!mReleased) {
            Log.error(TAG, "MediaProcessor finalizing, force release! Must release manually");
            release();
        }

        super.finalize();
    }
}
