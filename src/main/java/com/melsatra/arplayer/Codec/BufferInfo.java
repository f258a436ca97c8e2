package com.melsatra.arplayer.Codec;

/**
 * What FFCodec's native dequeueOutputBuffer fills in.
 */
public class BufferInfo {
    public int flags;
    public long presentationTimeUs;
    public int size;
}
