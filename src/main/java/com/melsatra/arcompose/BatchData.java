package com.melsatra.arcompose;

/**
 * One decoded image of a batch task.
 */
public class BatchData {
    public final BatchTask task;
    public final int textureId;
    public final long framePtsUs;

    public BatchData(BatchTask task, int textureId, long framePtsUs) {
        this.task = task;
        this.textureId = textureId;
        this.framePtsUs = framePtsUs;
    }
}
