/*
 * Drives a native batch image worker from Java: the constructor creates and prepares the native
 * side from an initial BatchTask, submit() passes further tasks to native code and tracks them by
 * the id it returns, and onTaskComplete() removes a tracked task before handing it to the
 * TaskCallback. onCreateFilter(), documented as invoked from JNI, returns an AdapterFilter whose
 * private callbacks build a filter from the initial task and run it per tracked task.
 * mRunningTasks is shared between submitting and completing threads and is accessed only under its
 * own lock.
 */
package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Java wrapper class of native implementation BatchImageWorker.
 */
public class BatchImageWorker {

    private static final String TAG = "BatchImageWorkerJava";

    static {
        NativeLibsLoader.load();
    }

    /**
     * Called both for real completions and, with result -231 and null data, for tasks dropped by
     * cancelAllQueueingTasks().
     */
    public interface TaskCallback {
        /**
         * Handle the task result in this method.
         *
         * @param worker Worker that complete the task.
         * @param task Task that complete.
         * @param result Result of task.
         * @param data Data of task. Null if task complete with a error.
         */
        void onTaskComplete(BatchImageWorker worker, BatchTask task, int result, byte[] data);
    }

    public class WorkerCreateException extends IOException {

        private int mError;

        public WorkerCreateException(int error) {
            super("Failed create BatchImageWorker: " + error);
            mError = error;
        }

        public int getErrorCode() {
            return mError;
        }
    }

    private long mNativeInstance;
    /**
     * The task given at construction; it configures the native worker and is passed to every
     * filter call, apart from the per-task data.
     */
    private BatchTask mFilterInitInfo;
    private TaskCallback mTaskCallback;
    private boolean mReleased;
    /**
     * Tasks submitted but not yet completed or cancelled, searched by id.
     */
    private final LinkedList<BatchTask> mRunningTasks = new LinkedList<>();
    private long mNativeContext; // used by native code

    /**
     * nativeCreate() takes path, pos, target format and target size from the initial task; a
     * non-zero nativePrepare() result releases the native side again and surfaces as
     * WorkerCreateException carrying that code.
     */
    public BatchImageWorker(BatchTask filterInitInfo, TaskCallback taskCallback) throws WorkerCreateException {
        mFilterInitInfo = filterInitInfo;
        mTaskCallback = taskCallback;

        nativeCreate(filterInitInfo.path, filterInitInfo.pos, filterInitInfo.targetFormat,
                filterInitInfo.targetWidth, filterInitInfo.targetHeight);
        int result = nativePrepare();
        if (result != 0) {
            nativeRelease();
            throw new WorkerCreateException(result);
        }
    }

    /**
     * Runs only once, guarded by mReleased; afterwards submit() and cancelAllQueueingTasks()
     * throw.
     */
    public void release() {
        if (!mReleased) {
            Log.info(TAG, "release: " + this);
            mReleased = true;

            nativeRelease();
        }
    }

    /**
     * Post a task.
     * Submitting a task on a released BatchImageWorker throws a RuntimeException.
     *
     * @param info BatchTask to be handled.
     * @return 0 if task is submitted successfully. Otherwise, error code will be returned.
     */
    public int submit(BatchTask info) {
        if (mReleased) {
            Log.error(TAG, "Batch image worker has released: " + this);
            throw new RuntimeException("Batch image worker has released");
        }

        // A non-negative native result is the task id, stored in info.id so completions and
        // onFilter() can find the task; a negative result is an error code returned unchanged, and
        // the task is not tracked.
        int result = nativeSubmit(info.path, info.pos);
        if (result < 0) {
            Log.error(TAG, "failed submit task: " + info + ", err: " + result);
        } else {
            info.id = result;
            synchronized (mRunningTasks) {
                mRunningTasks.add(info);
            }
            result = 0;
        }
        return result;
    }

    /**
     * Cancel all tasks in queue.
     * Every tracked task is passed to the task callback with error -231 and removed.
     */
    public void cancelAllQueueingTasks() {
        if (mReleased) {
            Log.error(TAG, "Batch image worker has released: " + this);
            throw new RuntimeException("Batch image worker has released");
        }

        Log.info(TAG, "cancel all queueing tasks");
        nativeCancelAllQueueing();
        // The callback runs while the mRunningTasks lock is held, so other threads submitting or
        // looking up tasks block until every cancelled task has been reported.
        synchronized (mRunningTasks) {
            for (BatchTask task : mRunningTasks) {
                mTaskCallback.onTaskComplete(this, task, -231, null);
            }
            mRunningTasks.clear();
        }
    }

    /**
     * Linear search by id; returns null for ids never submitted or already completed or cancelled.
     */
    public BatchTask getTask(int id) {
        BatchTask task = null;
        synchronized (mRunningTasks) {
            Iterator<BatchTask> iter = mRunningTasks.iterator();
            while (iter.hasNext()) {
                BatchTask t = iter.next();
                if (t.id == id) {
                    task = t;
                    break;
                }
            }
        }
        return task;
    }

    /**
     * Lookup and removal are two separate locked steps; if another thread removed the task in
     * between, remove() returns false and no callback is made, so each tracked task is reported by
     * at most one of this method and cancelAllQueueingTasks().
     */
    private void onTaskComplete(int taskId, int result, byte[] data) {
        BatchTask task = getTask(taskId);
        if (task != null) {
            synchronized (mRunningTasks) {
                if (!mRunningTasks.remove(task)) {
                    task = null;
                }
            }
        }
        if (task == null) {
            Log.info(TAG, "task not found, task id: " + taskId);
        } else {
            mTaskCallback.onTaskComplete(this, task, result, data);
        }
    }

    /**
     * Invoked from JNI layer.
     *
     * @return A new filter adapter for the native worker.
     */
    private Object onCreateFilter() {
        return new AdapterFilter(mFilterInitInfo, this);
    }

    /**
     * Invoked on worker state update. Does nothing.
     *
     * @param state State of worker.
     */
    private void onWorkerState(int state) {
    }

    /**
     * Maps the filter lifecycle onto BatchImageFilter: each onInit() gets a new filter from the
     * initial task's factory.
     */
    private static class AdapterFilter {

        private BatchTask mFilterInitInfo;
        private BatchImageWorker mWorker;

        private BatchPipelineInfo mPipelineInfo;
        private BatchImageFilter mFilter;

        public AdapterFilter(BatchTask filterInitInfo, BatchImageWorker worker) {
            mFilterInitInfo = filterInitInfo;
            mWorker = worker;
        }

        /**
         * Records the texture setup in a BatchPipelineInfo reused for every later call, and
         * returns the new filter's init() result unchanged.
         */
        private int onInit(int textureWidth, int textureHeight, boolean isOesTexture,
                           int filterRenderFBO, boolean renderResultNeedFlip) {
            Log.info(TAG, String.format(Locale.getDefault(),
                    "onInit: textureWidth=%d, textureHeight=%d, isOesTexture=%b, " +
                    "filterRenderFBO=%d, renderResultNeedReverse=%b", textureWidth, textureHeight,
                    isOesTexture, filterRenderFBO, renderResultNeedFlip));

            mPipelineInfo = new BatchPipelineInfo(
                    textureWidth, textureHeight, isOesTexture, filterRenderFBO, renderResultNeedFlip);

            mFilter = mFilterInitInfo.onCreateNewImageFilter();
            return mFilter.init(mFilterInitInfo, mPipelineInfo);
        }

        /**
         * Needs a prior onInit(), since it calls through mFilter and then drops it.
         */
        private void onDeinit() {
            mFilter.deInit(mFilterInitInfo, mPipelineInfo);
            mFilter = null;
        }

        /**
         * Tasks no longer tracked, such as cancelled ones, are skipped with result 0, and the
         * filter is not run.
         */
        private int onFilter(int taskId, int textureId, long presentationTimeUs) {
            BatchTask task = mWorker.getTask(taskId);
            if (task == null) {
                Log.info(TAG, "onFilter, task not found, task id: " + taskId);
                return 0;
            }
            BatchData batchData = new BatchData(task, textureId, presentationTimeUs);
            return mFilter.filter(mFilterInitInfo, mPipelineInfo, batchData);
        }
    }

    private native void nativeCreate(String uri, double pos, String targetFormat,
                                     int targetWidth, int targetHeight);

    private native int nativePrepare();

    private native int nativeSubmit(String uri, double pos);

    private native void nativeCancelAllQueueing();

    private native void nativeRelease();
}
