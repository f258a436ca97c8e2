/*
 * Forwards each ICodec call unchanged to the one MediaCodec it wraps, so states, errors, timeouts
 * and buffer index rules are all MediaCodec's own.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ICodec on Android's MediaCodec.
 */
public class MCodec implements ICodec {
    private final MediaCodec mCodec;

    /**
     * Private, so instances come only from createDecoderByType.
     */
    private MCodec(MediaCodec codec) {
        mCodec = codec;
    }

    /**
     * Throws IOException when no decoder can be created for the mime type.
     */
    public static ICodec createDecoderByType(String mime) throws IOException {
        return new MCodec(MediaCodec.createDecoderByType(mime));
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mCodec.configure(format, surface, crypto, flags);
    }

    public void start() {
        mCodec.start();
    }

    public void stop() {
        // After stop the codec has to be configured again before another start.
        mCodec.stop();
    }

    public void flush() {
        mCodec.flush();
    }

    public void release() {
        // Frees the codec; this wrapper cannot be used afterwards.
        mCodec.release();
    }

    public ByteBuffer getInputBuffer(int index) {
        // This MediaCodec call needs API level 21 or higher.
        return mCodec.getInputBuffer(index);
    }

    public int dequeueInputBuffer(long timeoutUs) {
        return mCodec.dequeueInputBuffer(timeoutUs);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        // Negative results such as MediaCodec.INFO_TRY_AGAIN_LATER mean no buffer was taken, so
        // there is nothing to release.
        return mCodec.dequeueOutputBuffer(info, timeoutUs);
    }

    public void releaseOutputBuffer(int index, boolean render) {
        // With render true the buffer goes to the surface given to configure; with false it is
        // just returned.
        mCodec.releaseOutputBuffer(index, render);
    }
}
