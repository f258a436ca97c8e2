/*
 * Captures 16-bit PCM from the default audio source, encodes it to AAC with MediaCodec and hands
 * each encoded frame to the AudioDataSink with a timestamp on the System.nanoTime clock. start()
 * builds the AudioRecord and encoder, then runs two threads that share the encoder: the codec
 * thread dequeues free input indices into mAvailableInputs and drains output, while the record
 * thread takes those indices, fills them with PCM and queues them back. start() blocks on this
 * object's monitor until the record thread has tried startRecording(). stopAndRelease() clears
 * mStarted, which makes the record thread queue end-of-stream, then joins both threads and
 * releases the codec and recorder.
 */
package com.melsatra.arcompose;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.melsatra.arcompose.Utils.Platform;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioStreamingRecorder {

    private static final String TAG = "SAudioRecorder";
    private static final boolean TRACE = false;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private ErrorListener mErrorListener;
    private Handler mErrorHandler;

    private AudioDataSink mAudioDataSink;

    /**
     * Sample rate, channel layout and mBufferTimeMs feed both the AudioRecord and the AAC format;
     * mBufferTimeMs also sets the PCM buffer length and the length of each codec polling round.
     */
    private int mSampleRate = 44100;
    private int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int mBufferTimeMs = 10;

    /**
     * Handshake flag between start() and the record thread, guarded by this object's monitor; it
     * goes false once startRecording() has been tried or the encoder thread has ended.
     */
    private boolean mWaitingStart;
    private volatile boolean mStarted;
    /**
     * System.nanoTime() base for both input presentation times and output timestamps; it is
     * shifted once when the first sample arrives.
     */
    private long mStartTimeNs;
    private boolean mFirstSampleGot = false;

    private AudioRecord mRecorder;
    private Thread mRecordThread;
    private byte[] mAudioBufRead;
    /**
     * Set only when the record thread ends by exception, so the codec loop stops without waiting
     * for an end-of-stream output that will not come.
     */
    private volatile boolean mRecordingEnd;
    private boolean mRecordStartFail;

    private MediaCodec mEncoder;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private boolean mCodecOutputEnd;
    /**
     * Set when the codec thread exits for any reason; getAudioInfo() polls it so it does not wait
     * forever for csd-0.
     */
    private volatile boolean mCodecEnd;
    private Thread mCodecThread;
    /**
     * AAC codec-specific data taken from the encoder's output format, guarded by mCsd0SyncObj.
     */
    private byte[] mCsd0;

    /**
     * Hand-off of free encoder input indices from the codec thread to the record thread.
     */
    private LinkedBlockingQueue<Integer> mAvailableInputs = new LinkedBlockingQueue<>();
    /**
     * Compared by reference in recordingEntry(), so only this exact Integer object, added when the
     * codec thread exits, ends the record thread's loop.
     */
    private Integer mInputEosMarker = 1234567890;

    private final Object mCsd0SyncObj = new Object();

    private boolean mReleased;

    public AudioStreamingRecorder(AudioDataSink audioDataSink) {
        mAudioDataSink = audioDataSink;
    }

    /**
     * The handler picks the thread onError() runs on; with a null handler invokeOnError() calls
     * the listener directly on whichever worker thread hit the error.
     */
    public void setErrorListener(ErrorListener errorListener, Handler errorHandler) {
        mErrorListener = errorListener;
        mErrorHandler = errorHandler;
    }

    /**
     * Before Lollipop MediaCodec exposes buffers only as arrays fetched after start(), cached in
     * mInputBuffers and mOutputBuffers; newer releases look each index up directly.
     */
    private ByteBuffer encoderGetInputBuffer(int index) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mInputBuffers[index];
        } else {
            return mEncoder.getInputBuffer(index);
        }
    }

    private ByteBuffer encoderGetOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mOutputBuffers[index];
        } else {
            return mEncoder.getOutputBuffer(index);
        }
    }

    /**
     * Sizes the AudioRecord buffer to hold mBufferTimeMs of 16-bit PCM, but never less than the
     * platform minimum: at 44100 Hz stereo and 10 ms that is 441 samples per channel, 2 × 441 × 2
     * = 1764 bytes, raised to getMinBufferSize() if that is larger.
     */
    private int getAudioBufSize() {
        int minBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, AUDIO_FORMAT);

        int bufferSamplesPerChannel = mSampleRate * mBufferTimeMs / 1000;
        int bufferSize = 2 * bufferSamplesPerChannel * getChannelCount();
        bufferSize = Math.max(bufferSize, minBufSize);

        Log.info(TAG, "min buffer size: " + minBufSize + ", audio buffer size: " + bufferSize);
        return bufferSize;
    }

    /**
     * Only CHANNEL_IN_STEREO counts as two channels; every other config is treated as mono.
     */
    private int getChannelCount() {
        return (mChannelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
    }

    /**
     * Returns without effect if already started and throws on an emulator. mStarted is set before
     * any setup, so when encoder creation or configuration fails, the error goes to the listener,
     * this returns without throwing, and stopAndRelease() still runs its cleanup later.
     */
    public void start() throws IOException {
        if (mStarted) {
            Log.warning(TAG, "audio recorder has started");
            return;
        } else if (Platform.isEmulator()) {
            throw new IOException("emulator not support audio recorder");
        }

        Log.info(TAG, "start recording");
        mStarted = true;

        // create and configure record && encoder
        int bufferSize = getAudioBufSize();
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, mSampleRate, mChannelConfig, AUDIO_FORMAT, bufferSize);
        // Raised before either thread starts so the record thread's first input index triggers
        // startRecording().
        mWaitingStart = true;
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, getChannelCount());
            format.setInteger(MediaFormat.KEY_BIT_RATE, 65536);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        } catch (IOException e) {
            Log.error(TAG, "create audio encoder failed: " + e);
            invokeOnError();
            return;
        } catch (IllegalStateException e) {
            Log.error(TAG, "configure or start audio encoder failed: " + e);
            invokeOnError();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = mEncoder.getInputBuffers();
            mOutputBuffers = mEncoder.getOutputBuffers();
        }

        // start encoder thread
        mCodecThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("AudioCodecThread");
                // codecEntry() returns once end-of-stream has been output or the record thread
                // failed; an exception also ends it, and either way the finally block releases the
                // record thread if it is blocked in take().
                try {
                    codecEntry();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(TAG, "AudioCodecThread exception: " + e);
                    invokeOnError();
                } finally {
                    // stop waiting for available inputs
                    mAvailableInputs.add(mInputEosMarker);
                    mCodecEnd = true;
                }
            }
        });
        mCodecThread.start();

        // start record on another thread
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("AudioStreamingRecorderThread");
                // True only when recordingEntry() returns normally, which covers both the
                // end-of-stream path after a stop and the early return on the codec's exit marker.
                boolean eosQueued = false;
                try {
                    recordingEntry();
                    eosQueued = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(TAG, "RecordThread exception: " + e);
                    invokeOnError();
                } finally {
                    // Makes the codec loop exit after its current round unless end-of-stream was
                    // queued, in which case the codec loop drains until it comes out.
                    if (!eosQueued) {
                        mRecordingEnd = true;
                    }
                }
            }
        });
        mRecordThread.start();

        // wait for start
        synchronized (AudioStreamingRecorder.this) {
            while (mWaitingStart) {
                try {
                    AudioStreamingRecorder.this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Set either when startRecording() threw or when the encoder thread ended before recording
        // began.
        if (mRecordStartFail) {
            throw new IOException("failed start recorder");
        }
    }

    /**
     * Order matters: the record thread is joined first because it notices mStarted == false only
     * after taking its next input index and then queues end-of-stream on it; the codec thread is
     * joined next because it drains output until that end-of-stream arrives. Only then are the
     * encoder and recorder stopped and released and the per-run state reset.
     */
    public void stopAndRelease() {
        if (mStarted) {
            Log.info(TAG, "stop recording");
            mStarted = false;
            if (mRecordThread != null) {
                try {
                    mRecordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mRecordThread = null;
            }
            if (mCodecThread != null) {
                try {
                    mCodecThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCodecThread = null;
            }
            if (mEncoder != null) {
                try {
                    mEncoder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mEncoder.release();
                mEncoder = null;
            }
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            mRecordingEnd = false;
            mAvailableInputs.clear();
            mFirstSampleGot = false;
            mRecordStartFail = false;
            mCodecOutputEnd = false;
            mCodecEnd = false;
            mInputBuffers = null;
            mOutputBuffers = null;
            mCsd0 = null;
            // Marks the instance as cleaned up so finalize() does not run this again.
            mReleased = true;
        }
    }

    /**
     * Blocks the caller, polling every 10 ms, until the encoder has reported csd-0 in its output
     * format or the codec thread has ended, in which case csd0 may be null. The returned array is
     * a clone, so the caller cannot alter mCsd0.
     */
    public AudioInfo getAudioInfo() {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.sampleRate = mSampleRate;
        audioInfo.channelCount = getChannelCount();
        synchronized (mCsd0SyncObj) {
            // wait for csd-0 here
            while (mCsd0 == null && !mCodecEnd) {
                try {
                    mCsd0SyncObj.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mCodecEnd && mCsd0 == null) {
                Log.warning(TAG, "csd-0 not got as audio encoder end");
            }
            audioInfo.csd0 = (mCsd0 != null) ? mCsd0.clone() : null;
        }
        return audioInfo;
    }

    /**
     * Wraps each encoded frame in a new AudioData; it is called from the codec thread, so
     * putAudioData() runs there too.
     */
    private void invokeOnDataUpdate(byte[] data, int dataOffset, int dataSize, long timestampNsSysClock) {
        AudioData audioData = new AudioData();
        audioData.data = data;
        audioData.dataOffset = dataOffset;
        audioData.dataSize = dataSize;
        audioData.timestampNsSysClock = timestampNsSysClock;
        mAudioDataSink.putAudioData(audioData);
    }

    private void invokeOnError() {
        if (mErrorListener != null) {
            if (mErrorHandler != null) {
                mErrorHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(AudioStreamingRecorder.this);
                    }
                });
            } else {
                mErrorListener.onError(AudioStreamingRecorder.this);
            }
        }
    }

    /**
     * Grows the reusable read buffer only when a larger input buffer appears; it is never shrunk.
     */
    private void allocateAudioBufRead(int size) {
        if (mAudioBufRead == null || mAudioBufRead.length < size) {
            mAudioBufRead = new byte[size];
        }
    }

    /**
     * Collects every free encoder input index that becomes available before the wall-clock
     * deadline end into mAvailableInputs; the loop ends at the first negative result, which is how
     * dequeueInputBuffer reports a timeout.
     */
    private void dequeInputBuffers(long end) throws IllegalStateException {
        while (true) {
            int inputIndex = encoderDequeInputBuffer(end);
            if (inputIndex >= 0) {
                if (TRACE) {
                    Log.info(TAG, "dequeue input buffer: " + inputIndex);
                }
                mAvailableInputs.add(inputIndex);
            } else {
                break;
            }
        }
    }

    /**
     * Converts the time left until the deadline into the microsecond timeout MediaCodec expects,
     * clamped to 0 so a passed deadline polls without blocking; for example 4 ms left becomes 4000
     * µs.
     */
    private int encoderDequeInputBuffer(long end) {
        long now = System.currentTimeMillis();
        long timeoutMs = end - now;
        timeoutMs = (timeoutMs >= 0) ? timeoutMs : 0;
        return mEncoder.dequeueInputBuffer(timeoutMs * 1000);
    }

    /**
     * Drains encoded output until the encoder reports INFO_TRY_AGAIN_LATER, waiting at most until
     * end. Each frame is copied out of the codec buffer before releaseOutputBuffer() hands it
     * back, and is timestamped by adding its presentation time to mStartTimeNs, which maps it back
     * onto the System.nanoTime clock.
     */
    private void dequeOutputBuffers(long end) {
        while (true) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = encoderDequeOutputBuffer(end, bufferInfo);
            if (outputIndex >= 0) {
                if (TRACE) {
                    Log.info(TAG, "dequeue output buffer: " + outputIndex);
                }
                ByteBuffer buffer = encoderGetOutputBuffer(outputIndex);
                if (bufferInfo.size > 0) {
                    // Codec-config buffers are not passed to the sink; consumers get codec
                    // configuration only as csd-0 from the output format, read through
                    // getAudioInfo().
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        byte[] data = new byte[bufferInfo.size];
                        ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
                        ((Buffer) buffer).position(bufferInfo.offset);
                        buffer.get(data);
                        // For instance a frame with presentationTimeUs 20000 maps to mStartTimeNs
                        // + 20,000,000 ns.
                        long timestampNs = mStartTimeNs + bufferInfo.presentationTimeUs * 1000;
                        invokeOnDataUpdate(data, 0, data.length, timestampNs);
                    } else {
                        Log.info(TAG, "drop codec specific data, size: " + bufferInfo.size);
                    }
                }
                mEncoder.releaseOutputBuffer(outputIndex, false);
                // End-of-stream ends codecEntry()'s outer loop after this drain; the drain itself
                // goes on until the encoder has nothing more to return.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mCodecOutputEnd = true;
                }
            } else {
                // Pre-Lollipop only: the cached output array must be fetched again, or later
                // indices would point into the old buffers.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.info(TAG, "output buffers changed");
                    mOutputBuffers = mEncoder.getOutputBuffers();
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.info(TAG, "output format changed");
                    MediaFormat format = mEncoder.getOutputFormat();
                    if (format.containsKey("csd-0")) {
                        Log.info(TAG, "have csd-0");
                        ByteBuffer buffer = format.getByteBuffer("csd-0");
                        // Published under mCsd0SyncObj and notified, so a waiting getAudioInfo()
                        // wakes before its next 10 ms poll.
                        synchronized (mCsd0SyncObj) {
                            mCsd0 = new byte[buffer.remaining()];
                            buffer.get(mCsd0);
                            mCsd0SyncObj.notifyAll();
                        }
                    }
                } else {
                    Log.error(TAG, "unknown dequeue output value: " + outputIndex);
                }
            }
        }
    }

    private int encoderDequeOutputBuffer(long end, MediaCodec.BufferInfo bufferInfo) {
        long now = System.currentTimeMillis();
        long timeoutMs = end - now;
        timeoutMs = (timeoutMs >= 0) ? timeoutMs : 0;
        return mEncoder.dequeueOutputBuffer(bufferInfo, timeoutMs * 1000);
    }

    /**
     * Each round gives input dequeueing up to mBufferTimeMs (10 ms by default) and output draining
     * whatever is left of that deadline, so output may be polled without blocking. The loop ends
     * on end-of-stream output or when the record thread has failed.
     */
    private void codecEntry() {
        while (!mCodecOutputEnd && !mRecordingEnd) {
            if (TRACE) {
                Log.info(TAG, "new codec round start");
            }

            long timeEnd = System.currentTimeMillis() + mBufferTimeMs;

            // deque input buffer
            dequeInputBuffers(timeEnd);

            // deque output buffer
            dequeOutputBuffers(timeEnd);
        }
    }

    /**
     * Runs on the record thread: each pass blocks for one free input index, starts the AudioRecord
     * on the first pass, reads PCM straight into that encoder buffer and queues it with a
     * presentation time measured from mStartTimeNs. When mStarted goes false, the last index taken
     * is left unfilled and reused for the empty end-of-stream buffer after the recorder stops.
     */
    private void recordingEntry() {
        int inputIndex = 0;
        while (true) {
            Integer input = null;
            try {
                input = mAvailableInputs.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reference comparison with the marker object; the codec thread has ended, so no
            // end-of-stream is queued, and start() is released if it is still waiting.
            if (input == mInputEosMarker) {
                Log.info(TAG, "stop recording as encoder has exited");
                synchronized (AudioStreamingRecorder.this) {
                    if (mWaitingStart) {
                        mRecordStartFail = true;
                        mWaitingStart = false;
                        AudioStreamingRecorder.this.notifyAll();
                    }
                }
                return;
            }
            inputIndex = input;
            // clear() resets position to 0 and limit to capacity, so the read below may fill the
            // whole encoder buffer.
            ByteBuffer buffer = encoderGetInputBuffer(inputIndex);
            ((Buffer) buffer).clear();

            // wait start if necessary
            synchronized (AudioStreamingRecorder.this) {
                // Only the first pass starts recording, under the monitor start() waits on; a
                // failure is recorded for start() to throw, but the loop is not stopped here.
                if (mWaitingStart) {
                    try {
                        Log.info(TAG, "call start");
                        mRecorder.startRecording();
                        mStartTimeNs = System.nanoTime();
                    } catch (IllegalStateException e) {
                        Log.error(TAG, "failed start recording: " + e + ", permission not granted?");
                        mRecordStartFail = true;
                    }
                    mWaitingStart = false;
                    AudioStreamingRecorder.this.notifyAll();
                }
            }

            // Checked after taking an index, so a stop takes effect on the next free input buffer,
            // which is then used for end-of-stream.
            if (!mStarted) {
                break;
            }

            int readResult;
            // Direct buffers are filled by AudioRecord without a copy, and their position is moved
            // to the bytes read; heap buffers go through mAudioBufRead and put(), which advances
            // position the same way.
            if (buffer.isDirect()) {
                // read audio sample
                readResult = mRecorder.read(buffer, buffer.limit());
                if (readResult > 0) {
                    ((Buffer) buffer).position(readResult);
                }
            } else {
                allocateAudioBufRead(buffer.limit());
                readResult = mRecorder.read(mAudioBufRead, 0, buffer.limit());
                if (readResult > 0) {
                    buffer.put(mAudioBufRead, 0, readResult);
                }
            }

            // A negative read result is an AudioRecord error code; throwing ends the record
            // thread, whose finally block sets mRecordingEnd. A zero-byte read queues nothing.
            if (readResult < 0) {
                Log.error(TAG, "record read error: " + readResult);
                throw new IllegalStateException("record error");
            } else if (readResult > 0) {
                // The first sample moves the time base forward by half the delay since
                // startRecording(); for example, a first sample 40 ms after start shifts
                // mStartTimeNs by 20 ms, so the first buffer gets a presentation time of about 20
                // ms instead of 40 ms.
                if (!mFirstSampleGot) {
                    long now = System.nanoTime();
                    mFirstSampleGot = true;
                    long diffNs = now - mStartTimeNs;
                    Log.info(TAG, "got first audio sample, cost " + (diffNs / 1e6) + "ms since recorder started");
                    mStartTimeNs += diffNs / 2;
                }

                //calculate presentation time
                long ptsUs = (System.nanoTime() - mStartTimeNs) / 1000;

                // queue input buffer to encoder to encode
                int numberOfSamples = readResult / (2 * getChannelCount());
                // The sample count divides bytes by 2 bytes per sample times the channel count, so
                // 1764 bytes in stereo is 441 samples; it is only logged.
                if (TRACE) {
                    Log.error(TAG, "read " + numberOfSamples + " samples");
                }
                ((Buffer) buffer).flip();
                // flip() set limit to the bytes written and position to 0, so remaining() is
                // exactly the PCM length queued.
                mEncoder.queueInputBuffer(inputIndex, 0, buffer.remaining(), ptsUs, 0);
            }
        }

        // stop recorder
        Log.info(TAG, "stop recorder");
        // The recorder is stopped before end-of-stream is queued, so no PCM is produced after the
        // final buffer.
        mRecorder.stop();

        // end encoder
        Log.info(TAG, "prepare to end the encoder");
        long ptsUs = (System.nanoTime() - mStartTimeNs) / 1000;
        // An empty buffer flagged end-of-stream, on the index taken but not filled in the last
        // pass; the codec thread drains until this flag comes out, which lets stopAndRelease()
        // join it.
        mEncoder.queueInputBuffer(inputIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }


    /**
     * Falls back to stopAndRelease() if the instance is collected without it, checked through
     * mReleased.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            stopAndRelease();
        }
        super.finalize();
    }

    /**
     * Receives encoded AAC frames on the codec thread; each call gets a newly allocated array with
     * offset 0.
     */
    public interface AudioDataSink {
        void putAudioData(AudioData audioData);
    }

    /**
     * Called through invokeOnError() on a failure in encoder setup, the codec thread or the record
     * thread.
     */
    public interface  ErrorListener {
        void onError(AudioStreamingRecorder recorder);
    }
}
