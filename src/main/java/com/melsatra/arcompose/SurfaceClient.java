/*
 * Supplies each frame's timestamp and gyro matrix to the frame consumer.
 */
package com.melsatra.arcompose;

public interface SurfaceClient {

    class ImageInfo {
        public long timestampNs;
        public float[] gyroMatrix;
    }

    /*called from GL thread*/
    ImageInfo getImageInfo();
}
