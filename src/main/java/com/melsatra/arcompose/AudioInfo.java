package com.melsatra.arcompose;

/**
 * The recorded audio's format and AAC codec config.
 */
public class AudioInfo {
    public int sampleRate;
    public int channelCount;
    public byte[] csd0;
}
