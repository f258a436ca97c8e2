/*
 * Decodes a stream of queued encoded video packets (h264 or mjpeg) onto a Surface through an
 * ICodec, driven by a self-rescheduling loop on a private HandlerThread. Producers call put() from
 * any thread, and mVideoPackets is the only state guarded by a lock. Each loop pass lazily creates
 * the decoder from the first packet's csd, feeds every packet it can, renders at most one held
 * output buffer once its pacing time is due, then drains output until one frame is held again.
 * Per-frame gyro and timestamp info travels alongside through mFrameInfoList, keyed by the
 * presentation time. Format, video size and surface must be set before start(), and errors are
 * reported once to the listener on the poster Looper.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.Surface;

import com.melsatra.arplayer.Codec.CodecFactory;
import com.melsatra.arplayer.Codec.ICodec;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class InstaPlayer implements SurfaceClient {

    private static final String TAG = "InstaPlayer";
    private static final boolean VERBOSE = false;

    private Handler mEventHandler;

    private static final int MSG_LOOP_CODEC = 2;
    private static final int MSG_STOP = 3;

    /**
     * Once more than this many packets are queued, put() starts the 200 ms grace period before
     * dropping.
     */
    private static final int kMaxCachePackets = 2;

    private HandlerThread mThread;
    private PlayerHandler mPlayerHandler;

    private ICodec mDecoder;

    private int mVideoWidth;
    private int mVideoHeight;
    public Surface mSurface;

    /**
     * Info of the frame most recently released to the surface; volatile so readers on other
     * threads see the latest value.
     */
    private volatile ImageInfo mFrameInfo;
    /**
     * Keyed by the clock reading used as each input buffer's pts, so renderFrame can find a
     * frame's info from its output pts; this only works if the decoder passes pts through
     * unchanged.
     */
    private LongSparseArray<ImageInfo> mFrameInfoList;
    /**
     * Output buffer index held for rendering, or -1 when none; at most one buffer is held at a
     * time.
     */
    private int mPendingRenderBuffer;
    private long mPendingRenderPts;

    private SystemClock mSystemClock;

    private int mLeastRenderIntervalMs;
    private long mFrameCount;
    /**
     * Earliest time in ms, on the System.nanoTime scale, at which the next frame may be rendered;
     * set by renderFrame.
     */
    private long mNextRenderTimeMs;

    private final LinkedList<ImageData> mVideoPackets;
    /**
     * Packet already taken from the queue whose input buffer could not be dequeued; it is retried
     * before the queue is read again.
     */
    private ImageData mPacket;

    private String mFormat;

    private boolean mPlayerStopped;
    private boolean mStarted;
    private boolean mCSDSent;

    private boolean mInputEos;
    private boolean mOutputEos;
    private boolean mEmptyPacketAsEos;

    private int mError;

    /**
     * nanoTime after which an overfull queue gets trimmed; 0 means no grace period is running.
     */
    private long mDelayDeadline;

    private OnErrorListener mErrorListener;

    public interface OnErrorListener {
        /**
         * @param player InstaPlayer instance
         * @param error error code
         */
        void onError(InstaPlayer player, int error);
    }

    /**
     * Measures microseconds since start(), and its reading becomes each input buffer's pts. A
     * start time of 0 marks it as reset.
     */
    private static class SystemClock {

        private long mStartTimeNs;

        public void start() {
            mStartTimeNs = System.nanoTime();
        }

        public void reset() {
            mStartTimeNs = 0;
        }

        public boolean isStarted() {
            return mStartTimeNs != 0;
        }

        public long getCurrentTimeUs() {
            return (System.nanoTime() - mStartTimeNs) / 1000;
        }
    }

    /**
     * One-shot latch that lets stop() block its caller until the player thread has handled
     * MSG_STOP.
     */
    private class TaskWaiter {
        private CountDownLatch mLatch;

        public TaskWaiter() {
            mLatch = new CountDownLatch(1);
        }

        /**
         * On interrupt the wait ends early after printing the stack trace, so the caller may
         * return before the stop has completed.
         */
        public void await() {
            try {
                mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void done() {
            mLatch.countDown();
        }
    }


    /**
     * poster is the Looper on which error callbacks are delivered. The player thread starts here,
     * so release() must be called to end it.
     */
    public InstaPlayer(Looper poster) {
        mVideoPackets = new LinkedList<>();
        mFrameInfoList = new LongSparseArray<>();

        mLeastRenderIntervalMs = 10;
        mPendingRenderBuffer = -1;

        mSystemClock = new SystemClock();

        mEventHandler = new Handler(poster);

        mThread = new HandlerThread("InstaPlayer");
        mThread.start();
        mPlayerHandler = new PlayerHandler(this, mThread.getLooper());
    }

    /**
     * Thread-safe producer entry point. Example: with kMaxCachePackets at 2, a third queued packet
     * starts a 200 ms deadline; if a later put still finds more than 2 queued after that deadline,
     * every non key frame is removed (every packet for mjpeg, which empties the queue) and the
     * deadline resets. Falling back to 2 or fewer packets also clears the deadline.
     */
    public void put(ImageData data) {
        synchronized (mVideoPackets) {
            mVideoPackets.add(data);

            if (mVideoPackets.size() > kMaxCachePackets) {
                long now = System.nanoTime();
                if (mDelayDeadline == 0) {
                    // 200,000,000 ns, that is 200 ms.
                    mDelayDeadline = now + 200000000L;
                }
                else if (mDelayDeadline <= now) {
                    // drop everything except key frames (all packets for mjpeg)
                    Iterator<ImageData> iterator = mVideoPackets.descendingIterator();
                    while (iterator.hasNext()) {
                        ImageData image = iterator.next();
                        if ("mjpeg".equals(mFormat)
                                || (image.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                            iterator.remove();
                        }
                    }

                    Log.warning(TAG, "player playback to slow, drop input, remain: " + mVideoPackets.size());

                    mDelayDeadline = 0;
                }
            } else {
                mDelayDeadline = 0;
            }
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Maps a few fixed source rates to a minimum gap between rendered frames, each shorter than
     * the source frame period; for example, 30 fps (a 33 ms period) gives 25 ms. Any other rate
     * falls back to 10 ms.
     */
    public void setSourceStreamFPS(int fps) {
        if (fps == 30) {
            mLeastRenderIntervalMs = 25;
        } else if (fps == 25) {
            mLeastRenderIntervalMs = 30;
        } else if (fps == 20) {
            mLeastRenderIntervalMs = 40;
        } else if (fps == 15) {
            mLeastRenderIntervalMs = 50;
        } else if (fps == 10) {
            mLeastRenderIntervalMs = 80;
        } else {
            mLeastRenderIntervalMs = 10;
        }
        Log.info(TAG, "fps set to " + fps + " -> least render interval set to " + mLeastRenderIntervalMs);
    }

    public void setPreviewSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * When true, a packet with data_size 0 queues an end-of-stream input buffer and ends further
     * input; otherwise such packets are dropped.
     */
    public void setEmptyPacketAsEos(boolean asEOS) {
        mEmptyPacketAsEos = asEOS;
    }

    @Override
    public ImageInfo getImageInfo() {
        return mFrameInfo;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Restarts the clock and queues the first loop message. The first loop pass builds the decoder
     * from the format, video size and surface, and initDecoder throws if the surface or format is
     * not set.
     */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            mPlayerStopped = false;
            mSystemClock.start();
            mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC));
        }
    }

    /**
     * Blocks the calling thread until the player thread has run onCoreStop. It must not be called
     * on the player thread itself, because the latch would never be counted down there.
     */
    public void stop() {
        if (mStarted) {
            mStarted = false;

            TaskWaiter waiter = new TaskWaiter();
            mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(MSG_STOP, waiter));
            waiter.await();
        }
    }

    /**
     * Stops first so the decoder is released on the player thread, then quits that thread and
     * waits for it to end.
     */
    public void release() {
        stop();

        mThread.quit();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first error is kept and reported; later ones are ignored, and loopCodec stops
     * decoding once mError is non-zero. The listener runs on the poster Looper and is called
     * without a null check, so it must be set.
     */
    private void notifyAndSetError(int error) {
        if (mError == 0) {
            mError = error;
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mErrorListener.onError(InstaPlayer.this, error);
                }
            });
        }
    }

    /**
     * Holds the player weakly so queued messages do not keep it reachable. Messages that arrive
     * after onCoreStop sets mPlayerStopped are ignored until start() clears the flag.
     */
    private static class PlayerHandler extends Handler {

        WeakReference<InstaPlayer> mPlayerWeakRef;

        public PlayerHandler(InstaPlayer player, Looper looper) {
            super(looper);
            mPlayerWeakRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            InstaPlayer player = mPlayerWeakRef.get();
            if (player == null) {
                Log.warning(TAG, "InstaPlayer.EventHandler got msg: " + msg.what + " ,but arplayer released");
                return;
            }

            if (player.mPlayerStopped) {
                return;
            }

            switch (what) {
                case MSG_STOP: {
                    Log.info(TAG, "stop");
                    player.onCoreStop();

                    Log.info(TAG, "stop complete");
                    TaskWaiter waiter = (TaskWaiter) msg.obj;
                    waiter.done();

                    Log.info(TAG, "stop done");
                    break;
                }
                case MSG_LOOP_CODEC:
                    try {
                        player.onLoopCodec();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.error(TAG, "player met error: " + e);
                        player.notifyAndSetError(-201);
                    }
                    break;

                default:
                    Log.warning(TAG, "InstaPlayer.PlayerHandler Unsupported event: " + what);
            }
        }

    }

    /**
     * Releases any held output buffer through renderFrame, so it may still be shown. Then it stops
     * and releases the decoder, clears the queued packets, removes pending loop messages and
     * resets the clock. Setting mPlayerStopped last makes the handler ignore later messages.
     */
    private void onCoreStop() {
        Log.info(TAG, "InstaPlayer onCoreStop");

        while (isFrameAvailable()) {
            renderFrame();
        }

        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;

            synchronized (mVideoPackets) {
                mVideoPackets.clear();
            }
        }

        mPlayerHandler.removeMessages(MSG_LOOP_CODEC);
        mSystemClock.reset();

        mPlayerStopped = true;
    }

    /**
     * Moves at most one packet into the decoder per call and returns true when it handled one, so
     * loopCodec keeps feeding until the queue is empty or no input buffer is free. On a negative
     * input index the packet is parked in mPacket and false is returned.
     */
    private boolean fillInputSource() {
        boolean bRet = false;

        // load packet if no pending
        if (mPacket == null) {
            synchronized (mVideoPackets) {
                if (!mVideoPackets.isEmpty()) {
                    mPacket = mVideoPackets.pop();
                }
            }
        }

        if (null != mPacket) {
            // let local first
            ImageData image = mPacket;
            mPacket = null;

            ICodec decoder = mDecoder;
            // This clock reading becomes the input pts and the key in mFrameInfoList, which lets
            // the output be matched back to this packet's info.
            long now = mSystemClock.getCurrentTimeUs();
            int index = decoder.dequeueInputBuffer(0);

            if (index >= 0) {
                if (image.data_size == 0) {
                    if (mEmptyPacketAsEos) {
                        mInputEos = true;
                        // The end-of-stream buffer carries no data. Once mInputEos is set, later
                        // loopCodec passes only clear the queue and return.
                        decoder.queueInputBuffer(index, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.info(TAG, "codec input eos");
                    } else {
                        Log.info(TAG, "received empty packet, dropped");
                    }

                    // Returning true lets the feed loop go on to the next packet.
                    bRet = true;
                } else {

                    // save packet info
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.gyroMatrix = image.gyroMatrix;
                    imageInfo.timestampNs = image.timestampNs;

                    mFrameInfoList.append(now, imageInfo);

                    ByteBuffer inputBuffer = decoder.getInputBuffer(index);
                    inputBuffer.clear();

                    // The packet's codec-specific data goes ahead of the payload for the first
                    // data packet only, once per player.
                    if (!mCSDSent) {
                        inputBuffer.put(image.csd);
                        mCSDSent = true;
                    }

                    inputBuffer.put(image.data, image.data_offset,
                            image.data_size);
                    inputBuffer.flip();

                    // Only the sync-frame bit of the packet flags is passed on to the codec.
                    int sync_flags = (image.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0
                            ? MediaCodec.BUFFER_FLAG_SYNC_FRAME
                            : 0;

                    decoder.queueInputBuffer(index, 0, inputBuffer.remaining(), now, sync_flags);
                    bRet = true;
                }
            } else {
                mPacket = image;
            }
        }

        return bRet;
    }

    /**
     * Takes at most one output buffer per call, and only while none is held. loopCodec's drain
     * loop therefore ends once a frame is held, output has reached end of stream, or the dequeue
     * times out. Status codes also return true so the loop tries again.
     */
    private boolean drainDecoderOutput(long waitingDeadlineNs) {
        boolean bRet = false;

        if (!mOutputEos && !isFramesFull()) {
            // Timeout in microseconds is (now - deadline) / 1000. loopCodec passes a deadline 10 s
            // in the future, so the result is about -10,000,000, which is clamped to 0 and makes
            // the dequeue non-blocking.
            long trytime = (System.nanoTime() - waitingDeadlineNs) / 1000;
            ICodec decoder = mDecoder;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            int index = decoder.dequeueOutputBuffer(bufferInfo, trytime < 0 ? 0 : trytime);

            if (index == MediaCodec.INFO_TRY_AGAIN_LATER){
                // no output available yet
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.info(TAG, "decoder output buffers changed (we don't care)");
                bRet = true;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                bRet = true;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.info(TAG, "output buffers changed");
                bRet = true;
            } else if (index < 0) {
                Log.info(TAG, "drainDecoderOutput dequeueOutputBuffer, return " + index);
                bRet = true;
            } else {
                putFrame(index, bufferInfo.presentationTimeUs);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.debug(TAG, "decoder output end");
                    mOutputEos = true;
                }

                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Holds one decoded buffer until renderFrame releases it. Callers must check isFramesFull
     * first, because a second frame throws.
     */
    private void putFrame(int index, long pts) {
        if (mPendingRenderBuffer != -1) {
            // 断言frame list为空
            throw new IndexOutOfBoundsException("one frame is in render list now: " + mPendingRenderBuffer);
        }

        mPendingRenderBuffer = index;
        mPendingRenderPts = pts;
    }

    private boolean isFramesFull() {
        return mPendingRenderBuffer != -1;
    }

    private boolean isFrameAvailable() {
        return mPendingRenderBuffer != -1;
    }

    /**
     * Releases the held buffer and publishes its matching frame info, which is null if no entry
     * matches the pts. It then schedules the next render no sooner than mLeastRenderIntervalMs
     * from now.
     */
    private void renderFrame() {
        if (mPendingRenderBuffer == -1) {
            throw new IllegalStateException("renderFrame in frame list empty state");
        }

        mFrameInfo = mFrameInfoList.get(mPendingRenderPts);
        mFrameInfoList.remove(mPendingRenderPts);

        if (mFrameInfo == null) {
            Log.error(TAG, "frame info lost, is decoder changed the pts(" + mPendingRenderPts + ")?");
        }


        // the first 15 frames are released without rendering
        if (mFrameCount < 15) {
            mDecoder.releaseOutputBuffer(mPendingRenderBuffer, false);
        } else {
            mDecoder.releaseOutputBuffer(mPendingRenderBuffer, true);
        }

        mFrameCount++;
        mPendingRenderBuffer = -1;
        mPendingRenderPts = 0L;
        // Example: at 30 fps, a render at 1000 ms sets the earliest next render to 1025 ms.
        mNextRenderTimeMs = System.nanoTime() / 1000000 + mLeastRenderIntervalMs;
    }

    /**
     * Reschedules itself after 10 ms by default. With a frame held, the delay is the time left
     * until mNextRenderTimeMs, capped at 10 and floored at 0; for example, a next render at 1025
     * ms with now at 1019 ms gives a 6 ms delay.
     */
    private void onLoopCodec() {
        loopCodec();

        int delay = 10;
        if (isFrameAvailable()) {
            long now = System.nanoTime();
            delay = Math.min(10, (int)(((mNextRenderTimeMs - (now / 1000000))) ));
            if (delay < 0) {
                delay = 0;
            }
        }

        mPlayerHandler.sendMessageDelayed(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC), delay);
    }

    private void loopCodec() {
        // After an error or input end of stream, the loop only discards newly queued packets and
        // never restarts the decoder.
        if (mError != 0 || mInputEos) {
            synchronized (mVideoPackets) {
                if (mInputEos && mVideoPackets.size() > 0) {
                    Log.error(TAG, "input eos, new packets added");
                }
                mVideoPackets.clear();
            }
            return;
        }

        // 10,000,000,000 ns ahead, which drainDecoderOutput turns into a zero timeout.
        long trydeadline = System.nanoTime() + 10000000000L;

        if (mDecoder == null) {
            // The decoder is built lazily from the first queued packet. With no packets yet, the
            // pass returns and the next message tries again.
            startDecoder();
            if (mDecoder == null) {
                return;
            }
        }

        while (true) {
            if (!fillInputSource()) {
                break;
            }
        }

        // Rendering comes between feeding and draining, so the held slot is freed before the drain
        // loop looks for the next output buffer.
        if ( isFrameAvailable() && (System.nanoTime() / 1000000) >= mNextRenderTimeMs) {
            renderFrame();
        }

        while (true) {
            if (!drainDecoderOutput(trydeadline)) {
                break;
            }
        }
    }

    /**
     * Peeks rather than pops, so the first packet stays queued and is fed once the decoder has
     * started. A packet without csd, or a failed init, reports -201, after which loopCodec stops.
     */
    private void startDecoder() {
        if (mDecoder == null) {
            ImageData image = null;
            synchronized (mVideoPackets) {
                if (mVideoPackets.isEmpty()) {
                    return;
                }

                image = mVideoPackets.peek();
            }

            byte[] csd = image.csd;
            if (csd == null) {
                Log.error(TAG, "no csd data, cannot init MediaCodec");
                notifyAndSetError(-201);
            } else {
                mDecoder = initDecoder(csd, mVideoWidth, mVideoHeight, mSurface);
                if (mDecoder == null) {
                    notifyAndSetError(-201);
                }
            }
        }
    }

    /**
     * The csd bytes become csd-0 of the format, and only h264 (AVC) and mjpeg are accepted. A null
     * surface or an unset format throws rather than returning null. Returns null when the codec
     * cannot be created or started.
     */
    private ICodec initDecoder(byte[] csd, int width, int height, Surface surface) {
        if (surface == null) {
            Log.error(TAG, "surface not set when create decoder");
            throw new RuntimeException("initDecoder: surface not set!");
        }

        Log.info(TAG, "init decoder, csd size: " + csd.length);

        final ByteBuffer csdbuffer = ByteBuffer.wrap(csd);

        String mime;
        if ("h264".equals(mFormat)) {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        } else if ("mjpeg".equals(mFormat)) {
            mime = "video/mjpeg";
        } else {
            throw new RuntimeException("input format not set");
        }

        //use MediaFormat.createVideoFormat to create format
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setByteBuffer("csd-0", csdbuffer);

        ICodec decoder = null;
        try {
            decoder = CodecFactory.create(format);
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (IOException e) {
            Log.error(TAG, "failed create decoder: " + mime);
            decoder = null;
        } catch (IllegalStateException e) {
            Log.error(TAG, "codec IllegalStateException occurred when start: " + e);
            if (decoder != null) {
                decoder.release();
            }
            decoder = null;
        }

        return decoder;
    }
}
