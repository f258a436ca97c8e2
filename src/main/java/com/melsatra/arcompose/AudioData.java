package com.melsatra.arcompose;

/**
 * One encoded audio packet, stamped on the System.nanoTime clock.
 */
public class AudioData {
    public byte[] data;
    public int dataOffset;
    public int dataSize;
    public long timestampNsSysClock;
}
