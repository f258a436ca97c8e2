package com.melsatra.arcompose;

/**
 * What a BatchImageWorker draws each task's image with; init and filter return 0 on success.
 */
public interface BatchImageFilter {
    int init(BatchTask task, BatchPipelineInfo info);

    void deInit(BatchTask task, BatchPipelineInfo info);

    int filter(BatchTask task, BatchPipelineInfo info, BatchData data);
}
