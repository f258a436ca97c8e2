/*
 * Contract for work that a caller can stop through cancel().
 */
package com.melsatra.insta360.export.services;

public interface CancellableTask {
    void cancel();
}
