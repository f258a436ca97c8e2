/*
 * Java front for a native texture encoder. Callers configure it with setInput, setOutput and
 * setFramePushMode, then call start. start can begin an AudioStreamingRecorder and pass its codec
 * config, then prepares and starts the native side. postFrame feeds GL textures whose timestamps
 * are rebased to the first frame posted after start, and putAudioData feeds audio on the same
 * base. Native notifications arrive through notifyEvent and become Callbacks posted to the
 * Handler. stop and then release end the session. The native library is loaded once when the class
 * is first loaded.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.IOException;

public class TextureEncoder implements AudioStreamingRecorder.AudioDataSink, AudioStreamingRecorder.ErrorListener {

    static {
        NativeLibsLoader.load();
    }

    private final static String TAG = "TextureEncoder-java";

    /**
     * Codes received in notifyEvent, each mapped there to a callback.
     */
    private static final int TEXTUREENCODER_NOTIFICATION_ERROR = 1;
    private static final int TEXTUREENCODER_NOTIFICATION_COMPLETE = 2;
    private static final int TEXTUREENCODER_NOTIFICATION_FPS = 3;
    private static final int TEXTUREENCODER_NOTIFICATION_LIVE_STARTED = 4;
    private static final int TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE = 5;
    private long mNativeInstance;
    private AudioStreamingRecorder mAudioRecorder;
    private boolean mReleased;
    private Handler mHandler;
    private Callbacks mCallbacks;
    /**
     * Read by postFrame and putAudioData, which may run on threads other than start and stop;
     * volatile makes the change from stop visible to them.
     */
    private volatile boolean mRecordStarted;
    /**
     * 0 means no base yet. The first frame's sys-clock timestamp becomes the zero point for both
     * video and audio pts.
     */
    private long mRecordStartTimeNs;
    /**
     * 0 means no error. Once set, it is never cleared in this class.
     */
    private int mError;

    /**
     * Passed unchanged to setFramePushMode.
     */
    public static final int FRAME_PUSH_MODE_REAL_TIME = 0;
    public static final int FRAME_PUSH_MODE_FRAME_SURE = 1;

    public interface Callbacks {

        void onComplete();

        void onInfo(int what, int value, Object obj);

        void onError(int err);
    }

    public TextureEncoder(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
        nativeCreate();
    }

    public void setInput(String srcFile, boolean playAsLive) {
        nativeSetInput(srcFile, playAsLive);
    }

    public void setOutput(int width, int height, int bitrate, int frameRate, String path, RenderWay renderWay, String offset, boolean input2D) {
        nativeSetOutput(width, height, bitrate, frameRate, path, renderWay.value(), offset, input2D);
    }

    public void setFramePushMode(int mode) {
        nativeSetFramePushMode(mode);
    }

    /**
     * If the recorder throws IOException, recording continues without an audio track. Otherwise
     * the whole csd0 array (offset 0, full length) is handed to native before prepare.
     */
    public void start(boolean addAudio) {
        if(addAudio) {
            mAudioRecorder = new AudioStreamingRecorder(this);
            mAudioRecorder.setErrorListener(this, mHandler);
            boolean resultAudioStart = false;
            try {
                mAudioRecorder.start();
                resultAudioStart = true;
            } catch (IOException e) {
                Log.error(TAG, "audio recorder start failed, won't add audio track");
            }
            if(resultAudioStart) {
                Log.info(TAG, "get audio info...");
                AudioInfo audioInfo = mAudioRecorder.getAudioInfo();
                Log.info(TAG, "get audio info complete");
                setAudioInfo(audioInfo.channelCount, audioInfo.sampleRate, audioInfo.csd0, 0, audioInfo.csd0.length);
            }
        }
        Log.info(TAG, "prepare texture encoder");
        // A nonzero prepare result is reported through performError, and start returns with
        // mRecordStarted still false, so postFrame and putAudioData ignore all input.
        int result = prepare();
        if(result != 0) {
            Log.error(TAG, "failed prepare texture encoder: " + result);
            performError(result);
            return;
        }
        Log.info(TAG, "start texture encoder");
        // Clearing the base makes the next postFrame set a new one.
        mRecordStartTimeNs = 0;
        mRecordStarted = true;
        nativeStart();
    }

    private void performError(final int err) {
        // only the first error is reported, always posted to the handler thread
        if(mError != 0) {
            Log.error(TAG, "already error: " + mError);
        } else {
            mError = err;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onError(err);
                }
            });
        }
    }

    public void stop() {
        Log.info(TAG, "stop encoder");
        // Cleared first, so frames and audio stop being forwarded before the recorder and native
        // encoder shut down.
        mRecordStarted = false;
        if(mAudioRecorder != null) {
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }
        nativeStop();
    }

    public void release() {
        Log.info(TAG, "release");
        // Stops the recorder here if stop was never called.
        if(mAudioRecorder != null) {
            Log.warning(TAG, "release: recorder not stop, force stop");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }
        nativeRelease();
        mReleased = true;
    }

    /**
     * The first frame after start sets the base and posts onInfo(3, 0, base) once. With base
     * 5_000_000_000 ns, a frame at 5_033_000_000 ns gets pts (33_000_000)/1000 = 33000 us. Frames
     * stamped before the base are dropped.
     */
    public void postFrame(final ARTexture texture) {
        if(mRecordStarted) {
            if(mRecordStartTimeNs == 0) {
                mRecordStartTimeNs = texture.timestampNsSysClock;
                Log.info(TAG, "texture encoder start record from time: " + mRecordStartTimeNs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(3, 0, mRecordStartTimeNs);
                    }
                });
            }
            if(texture.timestampNsSysClock >= mRecordStartTimeNs) {
                long ptsUs = (texture.timestampNsSysClock - mRecordStartTimeNs) / 1000;
                // The OES flag is derived from the texture type; the matrix, gyro matrix and
                // native EGL context are passed through as they are.
                nativePostFrame(texture.textureId, texture.type == ARTexture.Type.GLES2_OES,
                        texture.nativeEglContext, ptsUs, texture.matrix, texture.gyroMatrix);
            }
        }
    }

    /**
     * Together with onInfo(3) from postFrame, the onInfo "what" values are 1 for the fps value, 2
     * for live started and 4 for output file update. Every callback is posted to mHandler, and
     * errors go through performError so only the first one is reported. Unknown codes are only
     * logged.
     */
    private void notifyEvent(int notification, final int value, int ext) {
        switch (notification) {
        case TEXTUREENCODER_NOTIFICATION_ERROR:
            performError(value);
            break;
        case TEXTUREENCODER_NOTIFICATION_COMPLETE:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onComplete();
                }
            });
            break;
        case TEXTUREENCODER_NOTIFICATION_FPS:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onInfo(1, value, null);
                }
            });
            break;
        case TEXTUREENCODER_NOTIFICATION_LIVE_STARTED:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onInfo(2, 0, null);
                }
            });
            break;
        case TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onInfo(4, 0, null);
                }
            });
            break;
        default:
            Log.error(TAG, "unknown message from jni: " + notification);
            break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if(!mReleased) {
            Log.error(TAG, "TextureEncoder finalizing: found it's not released. MUST manually release it");
            release();
        }
        super.finalize();
    }

    /**
     * Public, so audio parameters can also be set directly when start is called without audio.
     */
    public void setAudioInfo(int channelCount, int sampleRate, byte[] csd0, int offset, int size) {
        nativeSetAudioInfo(channelCount, sampleRate, csd0, offset, size);
    }

    private void postAudioPacket(byte[] data, int offset, int size, long ptsUs) {
        nativePostAudioPacket(data, offset, size, ptsUs);
    }

    private int prepare() {
        return nativePrepare();
    }

    public native void nativePostAudioPacket(byte[] data, int offset, int size, long ptsUs);

    private native void nativeCreate();

    private native void nativeSetAudioInfo(int channelCount, int sampleRate, byte[] csd0, int offset, int size);

    private native void nativeSetInput(String srcFile, boolean playAsLive);

    private native void nativeSetOutput(int width, int height, int bitrate, int frameRate, String path, int renderWay, String offset, boolean input2D);

    private native void nativeSetFramePushMode(int mode);

    private native int nativePrepare();

    private native void nativeStart();

    private native void nativePostFrame(int texId, boolean isTextureOES, long eglContext, long ptsUs, float[] matrix, float[] gyroMatrix);

    private native void nativeStop();

    private native void nativeRelease();

    @Override
    public void putAudioData(AudioData audioData) {
        // Audio is dropped until postFrame has set a base. With base 5_000_000_000 ns, data at
        // 5_010_000_000 ns gets pts 10000 us, while data at 4_990_000_000 ns gives -10000 and is
        // dropped.
        if(mRecordStarted && mRecordStartTimeNs != 0) {
            long ptsUs = (audioData.timestampNsSysClock - mRecordStartTimeNs) / 1000;
            if(ptsUs >= 0) {
                postAudioPacket(audioData.data, audioData.dataOffset, audioData.dataSize, ptsUs);
            }
        }
    }

    @Override
    public void onError(AudioStreamingRecorder audioStreamingRecorder) {
        // Any recorder error is reported as -202 through performError, so it is ignored if an
        // error was already reported.
        performError(-202);
    }
}
