/*
 * Wraps a native decoder behind the ICodec calls, following the MediaCodec flow: configure, start,
 * dequeue and queue input, dequeue and release output, then stop and release. A nonzero native
 * status becomes an IllegalStateException carrying that status, except in releaseOutputBuffer,
 * which reports the index instead. Input data lives in Java direct ByteBuffers. Each buffer is
 * allocated on demand for a native input index, handed to native code when queued, and dropped by
 * flush.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FFCodec implements ICodec {
    private static final String TAG = "FFCodec-java";

    static {
        // Runs once when the class is initialized, so the loader is called before any constructor
        // or native method here is used.
        ARPlayer.NativeLibsLoader.load();
    }

    /**
     * Each input buffer holds 3 * 1024 * 1024 = 3,145,728 bytes, which bounds the size of one
     * queued chunk.
     */
    static final int kInputBufferSize = 3 * 1024 * 1024;
    /**
     * Maps a native input index to its Java buffer. dequeueInputBuffer fills it and flush empties
     * it.
     */
    private SparseArray<ByteBuffer> mInputBufs = new SparseArray<>(20);
    private long mNativeInstance = 0;
    /**
     * Keeps nativeDestroy to at most one call, whether it comes from release or from finalize.
     */
    private boolean mReleased;

    private native void nativeCreate();

    private native void nativeDestroy();

    private native int nativeConfigure(String mime, int width, int height, byte[] codecConfig, Surface surface);

    private native int nativeStart();

    private native int nativeStop();

    private native int nativeFlush();

    private native int nativeDequeueInputBuffer(long timeoutUs);

    private native int nativeQueueInputBuffer(int index, ByteBuffer inputBuf, int offset, int size, long presentationTimeUs, int flags);

    private native int nativeDequeueOutputBuffer(BufferInfo info, long timeoutUs);

    private native int nativeReleaseOutputBuffer(int index, boolean render);

    FFCodec() {
        nativeCreate();
    }

    public static FFCodec createDecoderByType(String mime) throws IOException {
        return new FFCodec();
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        if (!format.containsKey(MediaFormat.KEY_MIME)) {
            throw new RuntimeException("mime not set in MediaFormat");
        }
        if (!format.containsKey(MediaFormat.KEY_WIDTH)) {
            throw new RuntimeException("width not set in MediaFormat");
        }
        if (!format.containsKey(MediaFormat.KEY_HEIGHT)) {
            throw new RuntimeException("height not set in MediaFormat");
        }
        if ((flags & MediaCodec.CONFIGURE_FLAG_ENCODE) != 0) {
            throw new RuntimeException("encoder not support");
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        byte[] codecConfig = null;
        // Codec-specific data is optional. When present, its remaining bytes are copied into an
        // array, which advances that ByteBuffer's position.
        if (format.containsKey("csd-0")) {
            ByteBuffer buf = format.getByteBuffer("csd-0");
            codecConfig = new byte[buf.remaining()];
            buf.get(codecConfig);
        }
        int ret = nativeConfigure(mime, width, height, codecConfig, surface);
        if (ret != 0) {
            throw new IllegalStateException("configure error: " + ret);
        }
    }

    public void start() {
        int ret = nativeStart();
        if (ret != 0) {
            throw new IllegalStateException("start error: " + ret);
        }
    }

    public void stop() {
        int ret = nativeStop();
        if (ret != 0) {
            throw new IllegalStateException("stop error: " + ret);
        }
    }

    public void flush() {
        int ret = nativeFlush();
        // The map is cleared even when the native flush fails. After any flush, an index must be
        // dequeued again before getInputBuffer or queueInputBuffer will accept it.
        mInputBufs.clear();
        if (ret != 0) {
            throw new IllegalStateException("flush error: " + ret);
        }
    }

    public void release() {
        if (!mReleased) {
            nativeDestroy();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Lets garbage collection destroy the native instance if the caller never called release.
        release();
        super.finalize();
    }

    public ByteBuffer getInputBuffer(int index) {
        // Only indexes handed out by dequeueInputBuffer since the last flush are known here.
        if (mInputBufs.indexOfKey(index) < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        }
        return mInputBufs.get(index);
    }

    public int dequeueInputBuffer(long timeoutUs) {
        final int index = nativeDequeueInputBuffer(timeoutUs);
        // Negative results pass through unchanged. A nonnegative index seen for the first time
        // gets a new direct buffer, while a later return of, say, index 0 reuses the buffer
        // allocated for it earlier.
        if (index >= 0 && mInputBufs.indexOfKey(index) < 0) {
            Log.info(TAG, "alloc input buffer for index: " + index);
            ByteBuffer bb = ByteBuffer.allocateDirect(kInputBufferSize);
            mInputBufs.append(index, bb);
        }
        return index;
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        int idx = mInputBufs.indexOfKey(index);
        if (mInputBufs.indexOfKey(index) < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        }
        // The native side receives the Java buffer itself, together with the caller's offset and
        // size.
        int ret = nativeQueueInputBuffer(index, mInputBufs.valueAt(idx), offset, size, presentationTimeUs, flags);
        if (ret != 0) {
            throw new IllegalStateException("queue input buffer failed: " + ret);
        }
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        // Native code fills a private BufferInfo, whose fields are copied into the caller's
        // MediaCodec.BufferInfo. The offset is always reported as 0, and the index, negative codes
        // included, is returned as is.
        BufferInfo tmpInfo = new BufferInfo();
        int index = nativeDequeueOutputBuffer(tmpInfo, timeoutUs);
        info.flags = tmpInfo.flags;
        info.presentationTimeUs = tmpInfo.presentationTimeUs;
        info.offset = 0;
        info.size = tmpInfo.size;
        return index;
    }

    public void releaseOutputBuffer(int index, boolean render) {
        int ret = nativeReleaseOutputBuffer(index, render);
        if (ret != 0) {
            throw new IllegalStateException("release output buffer failed: " + index);
        }
    }
}
