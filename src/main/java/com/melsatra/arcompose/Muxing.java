/*
 * Collects encoded video frames and optional microphone audio into two bounded queues, and a
 * worker thread writes them to a native muxer in timestamp order. Configure with setOutput,
 * setVideoInfo and enableRecordAudio, then call start, feed frames through postFrame, and finish
 * with requestStop followed by release. The first queued video frame fixes the start time from
 * which every presentation timestamp is measured, and audio that arrives before it is dropped.
 * Errors from the native side, the audio recorder or the final stop are recorded once in mError
 * and posted to the Callbacks on the given Handler. An error or a cancelled release makes the
 * worker delete the output file.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class Muxing {

    private static final String TAG = "Muxing";
    private static final boolean DEBUG = false;

    /**
     * PACKET_TYPE_NONE is the end-of-stream marker that requestStop puts in each queue, and it
     * tells the worker to stop reading that queue.
     */
    private static final int PACKET_TYPE_AUDIO = 1;
    private static final int PACKET_TYPE_VIDEO = 0;
    private static final int PACKET_TYPE_NONE = -1;

    /**
     * Notification code that notifyEvent accepts; its arg1 carries the error code.
     */
    private static final int MUXING_NOTIFICATION_ERROR = 1;

    static {
        // Runs before any instance exists, so nativeCreate in the constructor always finds the
        // libraries loaded.
        NativeLibsLoader.load();
    }

    /**
     * Handle returned by nativeCreate and passed to every native call; it is reset to 0 once
     * nativeRelease has run.
     */
    private long mNativeInstance;
    /**
     * Producers check remaining capacity and drop packets instead of blocking: up to 1000 audio
     * packets and 100 video packets can wait for the worker.
     */
    private LinkedBlockingQueue<Packet> mAudioQueue = new LinkedBlockingQueue<>(1000);
    private LinkedBlockingQueue<Packet> mVideoQueue = new LinkedBlockingQueue<>(100);
    private Thread mWorkThread;
    private Callbacks mCallbacks;
    private Handler mCallbackHandler;
    /**
     * These flags are volatile because producer threads, the audio recorder's callback and the
     * worker read them while other threads write them.
     */
    private volatile boolean mStarted;
    private volatile int mError;
    private volatile boolean mCancel;
    private boolean mReleased;
    /**
     * System-clock nanoseconds of the first queued video frame; 0 means no frame has been queued
     * yet, which also blocks audio.
     */
    private long mRecordStartTimeNs;
    private AudioStreamingRecorder mAudioRecorder;
    private boolean mRecordAudio;
    private String mOutputPath;

    /**
     * The worker thread is created here but only started in start(), and release() uses its NEW
     * state to tell whether it ever ran.
     */
    public Muxing(Callbacks cb, Handler handler) {
        mNativeInstance = 0;
        mWorkThread = new WorkThread();
        mCallbacks = cb;
        mCallbackHandler = handler;
        mNativeInstance = nativeCreate();
    }

    public void setOutput(String outputPath) {
        mOutputPath = outputPath;
        nativeSetOutput(mNativeInstance, outputPath);
    }

    public void enableRecordAudio(boolean enable) {
        mRecordAudio = enable;
    }

    public void setVideoInfo(int codec, int width, int height, byte[] csd, int extraSize) {
        nativeSetVideoInfo(mNativeInstance, codec, width, height, csd, extraSize);
    }

    /**
     * Converts a system-clock timestamp to microseconds since recording began, e.g. a start of
     * 5,000,000,000 ns and a packet at 5,040,000,000 ns give (40,000,000) / 1000 = 40,000 us.
     */
    private long sysClockTimeStampNsToMediaPtsUs(long tsNs) {
        return (tsNs - mRecordStartTimeNs) / 1000;
    }

    public void setAudioInfo(int channelCount, int sampleRate, byte[] csd, int offset, int extraSize) {
        nativeSetAudioInfo(mNativeInstance, channelCount, sampleRate, csd, offset, extraSize);
    }

    public void postAudioPacket(byte[] data, int offset, int size, long ptsNs) {
        if (!mStarted) {
            return;
        }

        if (mError != 0) {
            return;
        }

        // Audio waits for the first video frame, because until then there is no start time to
        // measure it from.
        if (mRecordStartTimeNs == 0) {
            return;
        }

        // Audio captured before the first frame would get a negative timestamp, so it is
        // discarded.
        if (ptsNs < mRecordStartTimeNs) {
            return;
        }

        try {
            if (mAudioQueue.remainingCapacity() <= 0) {
                Log.error(TAG, "buffer queue full, drop audio packet");
            } else {
                mAudioQueue.put(new Packet(PACKET_TYPE_AUDIO, data, offset, size, ptsNs));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the producer's thread, so the work it does is limited to a few checks and one
     * enqueue.
     */
    public void postFrame(byte[] frameData, int offset, int size, long ptsNs) {
        if (!mStarted) {
            return;
        }

        if (mError != 0) {
            return;
        }

        try {
            if (mVideoQueue.remainingCapacity() <= 0) {
                Log.error(TAG, "buffer queue full, drop video packet");
            } else {
                // The start time is taken only when a frame is actually queued, so a frame dropped
                // because the queue is full never becomes the start time.
                if (mRecordStartTimeNs == 0) {
                    Log.info(TAG, "first frame got, record started now");
                    mRecordStartTimeNs = ptsNs;
                }

                mVideoQueue.put(new Packet(PACKET_TYPE_VIDEO, frameData, offset, size, ptsNs));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws no error if audio fails to start; recording goes on with video only. Must run after
     * setOutput and setVideoInfo, because nativeStart follows here.
     */
    public void start() {
        Log.info(TAG, "start");

        mStarted = true;
        if (mRecordAudio) {
            mAudioRecorder = new AudioStreamingRecorder(new AudioStreamingRecorder.AudioDataSink() {
                @Override
                public void putAudioData(AudioData audioData) {
                    postAudioPacket(audioData.data, audioData.dataOffset, audioData.dataSize,
                            audioData.timestampNsSysClock);
                }
            });
            mAudioRecorder.setErrorListener(new AudioStreamingRecorder.ErrorListener() {
                @Override
                public void onError(AudioStreamingRecorder target) {
                    // A recorder failure becomes muxing error -202, which ends the worker loop and
                    // removes the file.
                    notifyAndSetError(-202);
                }
            }, null);

            // On failure mRecordAudio is cleared before the worker starts, so the worker never
            // waits on the audio queue.
            boolean audioRecordStarted = true;
            try {
                mAudioRecorder.start();
            } catch (IOException e) {
                Log.error(TAG, "failed start audio recorder, disable audio record");
                audioRecordStarted = false;
            }

            if (audioRecordStarted) {
                Log.info(TAG, "start: to get audio info from audio recorder");
                // Audio format is handed to the native muxer before nativeStart so the audio
                // stream exists when muxing begins.
                AudioInfo audioInfo = mAudioRecorder.getAudioInfo();
                Log.info(TAG, "start: get audio info from audio recorder complete");

                setAudioInfo(audioInfo.channelCount, audioInfo.sampleRate, audioInfo.csd0, 0, audioInfo.csd0.length);
            } else {
                mRecordAudio = false;
                mAudioRecorder.stopAndRelease();
                mAudioRecorder = null;
            }
        }
        nativeStart(mNativeInstance);
        mWorkThread.start();
    }

    /**
     * Throws IllegalStateException unless start() ran. The recorder is stopped first so no audio
     * can be queued behind the end marker. put() blocks while a queue is full until the worker
     * takes a packet.
     */
    public void requestStop() {
        Log.info(TAG, "request stop");
        if (!mStarted) {
            throw new IllegalStateException("request stop: but muxer not started");
        }

        if (mAudioRecorder != null) {
            Log.info(TAG, "request stop: stop audio recorder");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
            Log.info(TAG, "request stop: stop audio recorder complete");
        }

        // Cleared before the markers are queued so later postFrame or postAudioPacket calls return
        // early rather than queueing after the marker.
        mStarted = false;
        try {
            mVideoQueue.put(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0));
            mAudioQueue.put(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call more than once: after the first call mReleased makes later calls do nothing. It
     * blocks until the worker thread finishes.
     */
    public void release() {
        Log.info(TAG, "release");

        if (!mReleased) {
            if (mStarted) {
                Log.warning(TAG, "release muxer, but recorder is running, force stop, media file will removed");
                // mCancel makes the worker leave its loop and delete the file instead of
                // finalising it; requestStop's markers wake it if it is waiting on a queue.
                mCancel = true;
                requestStop();
            }

            // A thread that never started cannot free the native instance, so release does it
            // here; once the worker has run, the worker frees it. join() on an unstarted thread
            // returns at once.
            if (mWorkThread.getState() == Thread.State.NEW) {
                nativeRelease(mNativeInstance);
                mNativeInstance = 0;
            }

            try {
                mWorkThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mReleased = true;
        }
    }

    /**
     * Only the first error is kept and reported; later ones are logged and ignored. The callback
     * runs on mCallbackHandler's thread, not on the caller's.
     */
    private void notifyAndSetError(final int err) {
        if (mError != 0) {
            Log.info(TAG, "already error: " + mError);
            return;
        }

        mError = err;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err);
            }
        });
    }

    /**
     * Only MUXING_NOTIFICATION_ERROR is acted on, with arg1 used as the error code; arg2 is
     * ignored.
     */
    private void notifyEvent(int what, int arg1, int arg2) {
        switch (what) {
            case MUXING_NOTIFICATION_ERROR:
                notifyAndSetError(arg1);
                break;
            default:
                Log.error(TAG, "unknown message from jni: " + what);
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.error(TAG, "Muxing finalizing: found it's not released. MUST manually release it");
            release();
        }

        super.finalize();
    }

    private void notifyMuxComplete() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onMuxComplete();
            }
        });
    }

    /**
     * Takes from both queues, writes packets in timestamp order, then finalises or discards the
     * output and frees the native instance.
     */
    private class WorkThread extends Thread {
        @Override
        public void run() {
            Thread.currentThread().setName("Muxer");
            Log.info(TAG, "work thread start");

            Packet curAudioPacket = null;
            Packet curVideoPacket = null;
            // Copies the audio setting at thread start, after start() may have disabled audio
            // because the recorder failed.
            boolean audioPacketEngine = mRecordAudio;
            boolean videoPacketEngine = true;

            boolean needRemoveFile = false;
            while (mError == 0 && !mCancel) {
                try {
                    // Blocks until each active queue yields a packet, so the worker always holds
                    // one pending packet per stream before choosing.
                    if (audioPacketEngine && curAudioPacket == null) {
                        curAudioPacket = mAudioQueue.take();
                        if (curAudioPacket.type == PACKET_TYPE_NONE) {
                            audioPacketEngine = false;
                            curAudioPacket = null;
                        }
                    }

                    if (videoPacketEngine && curVideoPacket == null) {
                        curVideoPacket = mVideoQueue.take();

                        if (curVideoPacket.type == PACKET_TYPE_NONE) {
                            videoPacketEngine = false;
                            curVideoPacket = null;
                        }
                    }

                    if (!audioPacketEngine && !videoPacketEngine) {
                        Log.info(TAG, "all packet has been wrote");
                        break;
                    }

                    // write whichever pending packet is earlier
                    if (audioPacketEngine && (!videoPacketEngine || (curVideoPacket.sysTimeNs > curAudioPacket.sysTimeNs))) {
                        // Audio is written only when strictly earlier, so on equal timestamps
                        // video goes first; e.g. video at 100 and audio at 90 writes the audio and
                        // keeps the video for the next round.
                        long ptsUs = sysClockTimeStampNsToMediaPtsUs(curAudioPacket.sysTimeNs);
                        nativePostAudioPacket(mNativeInstance, curAudioPacket.data,
                                curAudioPacket.offset, curAudioPacket.size, ptsUs);
                        curAudioPacket = null;
                    } else {
                        long ptsUs = sysClockTimeStampNsToMediaPtsUs(curVideoPacket.sysTimeNs);
                        nativePostFramePacket(mNativeInstance, curVideoPacket.data,
                                curVideoPacket.offset, curVideoPacket.size, ptsUs);
                        curVideoPacket = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Chooses between discarding and finalising; an error or cancel skips nativeStop
            // entirely.
            if (mError != 0) {
                needRemoveFile = true;
                Log.warning(TAG, "muxer met error, file will removed");
            } else if (mCancel) {
                needRemoveFile = true;
                Log.warning(TAG, "muxer canceled, file will removed");
            } else {
                Log.info(TAG, "to finish muxer");
                // nativeStop finalises the file; a non-zero result is reported like any other
                // error and the file is removed.
                int err = nativeStop(mNativeInstance);
                if (err != 0) {
                    Log.info(TAG, "finish muxer met error: " + err);
                    needRemoveFile = true;
                    notifyAndSetError(err);
                } else {
                    Log.info(TAG, "finish muxer complete: " + mOutputPath);
                    notifyMuxComplete();
                }
                Log.info(TAG, "finish muxer complete");
            }

            // Every way out of the loop ends here, so the worker always frees the native instance
            // it used.
            nativeRelease(mNativeInstance);
            mNativeInstance = 0;

            if (needRemoveFile) {
                // The result of delete() is not checked.
                new File(mOutputPath).delete();
            }

            Log.info(TAG, "work thread end");
        }
    }

    /**
     * Holds the caller's array reference rather than a copy, so those bytes must stay unchanged
     * until the worker writes the packet.
     */
    private static class Packet {
        public int type;
        public byte[] data;
        public int offset;
        public int size;
        public long sysTimeNs;

        public Packet(int type, byte[] data, int offset, int size, long sysTimeNs) {
            this.type = type;
            this.data = data;
            this.offset = offset;
            this.size = size;
            this.sysTimeNs = sysTimeNs;
        }
    }

    private native long nativeCreate();

    private native void nativeSetOutput(long instance, String outputPath);

    private native void nativeSetVideoInfo(long instance, int codec, int width, int height, byte[] csd, int extraSize);

    private native void nativeSetAudioInfo(long instance, int channelCount, int sampleRate, byte[] csd, int offset, int extraSize);

    private native void nativeStart(long instance);

    private native void nativePostAudioPacket(long instance, byte[] data, int offset, int size, long pts);

    private native void nativePostFramePacket(long instance, byte[] data, int offset, int size, long pts);

    private native int nativeStop(long instance);

    private native void nativeRelease(long instance);

    /**
     * Both methods are called on the thread of the Handler passed to the constructor.
     */
    public interface Callbacks {
        void onError(int err);

        void onMuxComplete();
    }
}
