/*
 * Describes one image job for BatchImageWorker: source path, pos, target format and size, plus
 * source properties filled in by initTask(). Subclasses supply the init hook, an extra
 * compatibility check, the filter factory and the completion handler. isCompatibleWithTask()
 * compares the properties that initTask() fills in, and it returns false for a task whose
 * initTask() has not run, since isLocalFile starts false.
 */
package com.melsatra.arcompose;

import android.text.TextUtils;

import com.melsatra.nativeutils.Log;

public abstract class BatchTask {

    public static String TAG = "BatchTask";

    public String path;
    public double pos;
    /**
     * Defaults to jpeg; compared with TextUtils.equals(), so two null formats count as equal.
     */
    public String targetFormat = "jpeg";
    public int targetWidth;
    public int targetHeight;

    /**
     * Assigned by BatchImageWorker.submit() from the id the native worker returns.
     */
    public int id;
    public boolean isLocalFile;
    public int format;
    public int pixFmt;
    public int srcWidth;
    public int srcHeight;

    public BatchTask(String path) {
        this.path = path;
    }

    public void setPos(double pos) {
        this.pos = pos;
    }

    public void setTargetFormat(String targetFormat) {
        this.targetFormat = targetFormat;
    }

    public void setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Invoked from {@link #initTask()} after the image info has been read.
     * Return 0 on success.
     */
    public abstract int onInit();

    /**
     * Extra compatibility check, invoked by {@link #isCompatibleWithTask(BatchTask)}
     * after the built-in field checks pass.
     */
    public abstract boolean onIsCompatibleWithTask(BatchTask task);

    public abstract BatchImageFilter onCreateNewImageFilter();

    /**
     * Invoked when the task completes with its result and data.
     */
    public abstract void onTaskComplete(int result, byte[] data);

    /**
     * Reads the image header through ImageUtils and copies its properties; the target size is
     * reset to the source size here, so a size set earlier through setTargetSize() is overwritten
     * unless onInit() sets it again. A read failure returns that code; an onInit() failure returns
     * -230 whatever onInit() returned.
     */
    public final int initTask() {
        ImageUtils.Info outInfo = new ImageUtils.Info();
        int result = ImageUtils.readImageInfo(path, outInfo);
        if (result != 0) {
            Log.error(TAG, "init task, failed read image info: " + result);
            return result;
        }
        isLocalFile = outInfo.isLocalFile;
        format = outInfo.format;
        pixFmt = outInfo.pixFmt;
        srcWidth = outInfo.width;
        srcHeight = outInfo.height;
        targetWidth = outInfo.width;
        targetHeight = outInfo.height;

        result = onInit();
        if (result != 0) {
            Log.error(TAG, "init task, onInit return error: " + result);
            return -230;
        }

        Log.info(TAG, "task info: src size: " + srcWidth + "x" + srcHeight +
                ", target size: " + targetWidth + "x" + targetHeight +
                ", path: " + path);
        return 0;
    }

    /**
     * The subclass hook runs only after every field check passes; tasks that are not local files
     * are never compatible, not even with themselves.
     */
    public final boolean isCompatibleWithTask(BatchTask task) {
        return isLocalFile && task.isLocalFile
                && format == task.format
                && pixFmt == task.pixFmt
                && srcWidth == task.srcWidth
                && srcHeight == task.srcHeight
                && targetWidth == task.targetWidth
                && targetHeight == task.targetHeight
                && TextUtils.equals(targetFormat, task.targetFormat)
                && onIsCompatibleWithTask(task);
    }
}
