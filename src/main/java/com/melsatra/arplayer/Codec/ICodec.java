/*
 * Callers use the synchronous MediaCodec order: configure, then start, then repeatedly take an
 * input index, fill getInputBuffer, queue it, dequeue output and release it, rendering or not.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * A video decoder with MediaCodec's calls: MediaCodec itself (MCodec) or the native one (FFCodec).
 */
public interface ICodec {
    void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);

    void start();

    void stop();

    void flush();

    void release();

    ByteBuffer getInputBuffer(int index);

    int dequeueInputBuffer(long timeoutUs);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    /**
     * Gives a buffer index, or a negative status when no output is ready.
     */
    int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs);

    void releaseOutputBuffer(int index, boolean render);
}
