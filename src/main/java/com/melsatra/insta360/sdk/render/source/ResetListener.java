package com.melsatra.insta360.sdk.render.source;

/**
 * Told by SourceManager.reset() when a source has finished loading.
 */
public interface ResetListener {
    void reset();
}
