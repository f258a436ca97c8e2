package com.melsatra.insta360.export.services;

/**
 * Told by ExportManager how each export it sent ends.
 */
public interface TaskListener {
    void onFinish(String id);

    void onError(String id, int error);

    void onCancel(String id);
}
