package com.melsatra.insta360.sdk.render.source;

/**
 * What a SourceManager loads its current source through.
 */
public interface SourceHost {

    /**
     * Loads the manager's current source. False when another load is still active.
     */
    boolean apply();
}
