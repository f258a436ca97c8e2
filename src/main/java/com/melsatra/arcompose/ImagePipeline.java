/*
 * Runs a media pipeline on its own looper thread: a player adapter decodes fed image data either
 * straight into the caller's output surface (DirectDecoding) or into a SurfaceSpirit, whose
 * textures are drawn through an EGL window surface and also feed image capture and a texture
 * encoder. Public methods run on the caller's thread; they check state there and post the real
 * work to the pipeline thread's handler, and setSurface, resetRecord and close wait until that
 * work finishes. Input format, fps and resolution must be set before open, because init and
 * reInitPlayer read them on the pipeline thread. The player adapter is shared with caller threads
 * under mPlayerSyncObj. Results and errors reach the caller through Callbacks, posted to the
 * callback handler when one was given.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public class ImagePipeline {

    /**
     * Every call is routed through invokeCallback, so it arrives on the callback handler's thread,
     * or on whichever thread raised the event (often the pipeline thread) when no handler was
     * given.
     */
    public interface Callbacks {
        void onPipelineError(ImagePipeline im, int err, int extra, String msg);
        void onPipelineRecordError(ImagePipeline im, int error);
        void onPipelineRecordComplete(ImagePipeline im);
        void onPipelineInfo(int eventType, int extra1, Object obj);
        void onPipelineImageCaptured(ImagePipeline im, int width, int height, int quality, String file);
    }

    /**
     * Output settings handed to the texture encoder's setOutput by startRecordVideo; the encoder
     * also gets the path and a live-streaming flag.
     */
    public static class RecordParam {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public String format;
        public RenderWay renderWay;

        public RecordParam(int width, int height, int fps, int bitrate, String format, RenderWay way) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.format = format;
            this.renderWay = way;
        }
    }

    /**
     * One queued still-capture request; performTextureUpdate serves at most one per rendered
     * frame.
     */
    public static class ImageCaptureParam {
        public int width;
        public int height;
        public int quality;
        public String path;

        public ImageCaptureParam(int width, int height, int quality, String path) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.path = path;
        }
    }

    /**
     * Retries are allowed while the error count is at most this value, so six re-inits happen
     * before the seventh player error is reported as -201.
     */
    private static final int PLAYER_MAX_RETRY_COUNT     = 5;

    private static final String TAG                     = "ImagePipeline";

    /**
     * Guards mPlayerAdapter, which the pipeline thread replaces while putImage and
     * getCurrentGyroMatrix read it from caller threads.
     */
    private final Object		    mPlayerSyncObj;
    private Context					mContext;
    private PlayerBackend           mPlayerBackend;
    private Callbacks               mCallbacks;
    private Handler                 mCallbackHandler;
    private Handler                 mHandler;
    private Looper                  mLooper;
    private boolean                 mOpened;
    private boolean                 mReleased;

    private PlayerAdapter           mPlayerAdapter;
    private int                     mPlayerErrorCount;
    private SurfaceSpirit           mSurfaceSpirit;
    private EglCore                 mEglCore;
    private Surface                 mOutSurface;
    /**
     * Holds a surface given before open; open applies it after the pipeline thread starts.
     */
    private Surface                 mPendingSurface;
    /**
     * EGL_NO_SURFACE means the window surface must be created on the next frame, as long as an
     * output surface is set.
     */
    private EGLSurface              mEglSurface             = EGL10.EGL_NO_SURFACE;
    /**
     * Any non-zero value stops performTextureUpdate from rendering; only a failed renderer init
     * sets it here.
     */
    private int                     mPipelineError;
    private RendererBridge          mRenderer;
    /**
     * Set when the pano offset or the output EGL surface changes, so the next frame rebuilds the
     * renderer.
     */
    private boolean                 mRendererDirty;

    /**
     * Concurrent because captureImage adds from caller threads while the pipeline thread removes.
     */
    private ConcurrentLinkedQueue<ImageCaptureParam> mImageCaptureRequests
                                                            = new ConcurrentLinkedQueue<>();
    private ImageCapture            mImageCapture;

    /**
     * Caller-side record state, checked synchronously so that start and stop calls made in the
     * wrong order throw at once.
     */
    private enum RecordState{
        Idle,
        Started
    }
    /**
     * Pipeline-thread record status; it trails RecordState because start and stop are posted, and
     * it alone tracks the wait for completion and encoder errors.
     */
    private enum RecordStatus{
        Idle,
        Recording,
        WaitingStop,
        Error
    }
    private RecordState             mOutRecordState         = RecordState.Idle;
    private RecordStatus            mInnerRecordStatus      = RecordStatus.Idle;
    private TextureEncoder          mRecorder;
    private String                  mRecordFile;
    private boolean                 mEnableRecordAudio;

    /**
     * Context that mEglCore was created to share; compared with each texture's context to detect a
     * change.
     */
    private EGLContext              mSharedEglContext       = EGL10.EGL_NO_CONTEXT;
    private int                     mOutWidth;
    private int                     mOutHeight;
    /**
     * Gyro matrix of the last frame actually rendered in GL mode; getCurrentGyroMatrix returns it
     * there.
     */
    private float[]                 mCurrentGyroMatrix;

    private String                  mPanoOffset;
    private RenderWay               mRenderMode;

    private String                  mInputFormat;
    private double                  mInputVideoFps          = 0;
    private int                     mVideoWidth;
    private int                     mVideoHeight;

    private Thread                  mThread;

    /**
     * Coalesces texture callbacks: true while a performTextureUpdate is posted but not yet run, so
     * frames arriving meanwhile are dropped rather than queued.
     */
    private volatile boolean        mTextureUpdated;

    public ImagePipeline(Context context, PlayerBackend backend, Callbacks callbacks, Handler cbHandler) {
        Log.info(TAG, "pipeline create");
        mPlayerSyncObj = new Object();
        mContext = context;
        mPlayerBackend = backend;
        mCallbacks = callbacks;
        mCallbackHandler = cbHandler;
        // Stores the context in a process-wide holder so other classes can reach it.
        AppContextStab.setContext(mContext);
    }

    /**
     * Starts the pipeline thread and blocks until it has prepared its looper, created mHandler and
     * run init(), so open() returns with the handler ready to accept posts.
     */
    private void initLooper() {
        CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG, "GL thread start");
                Thread.currentThread().setName("ImagePipeline");
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new Handler(Looper.myLooper());
                try {
                    init();
                } finally {
                    // Counted down in finally so the waiting caller is released even if init()
                    // throws; the looper then never starts.
                    latch.countDown();
                }
                Looper.loop();
                Log.info(TAG, "GL thread end");
            }
        });
        mThread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isDirectDecodingMode() {
        return (mRenderMode == RenderWay.DirectDecoding);
    }

    /**
     * Resets the player error count, starts a new pipeline thread, then replays any surface set
     * before open.
     */
    public void open(String panoOffset, RenderWay mode) {
        Log.info(TAG, "open: " + panoOffset);
        mOpened = true;
        mPanoOffset = panoOffset;
        mRenderMode = mode;
        mPlayerErrorCount = 0;
        initLooper();
        if (mPendingSurface != null) {
            setSurface(mPendingSurface);
        }
    }

    /**
     * Posts deInit plus a looper quit to the pipeline thread and joins it, so every pipeline
     * resource is released before close returns. It must not be called from the pipeline thread
     * itself, because join would then wait on its own thread.
     */
    public void close() {
        Log.info(TAG, "close");
        if (mOpened) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deInit();
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }
                });
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler = null;
                mThread = null;
            }

            mOpened = false;
            mPanoOffset = null;
            mCurrentGyroMatrix = null;
            // An unstopped recording only triggers a log here; the recorder itself was already
            // released by deInit on the pipeline thread.
            if (mOutRecordState != RecordState.Idle) {
                Log.error(TAG, "close image pipeline without stopping recorder, recorder file may corrupt!");
                mOutRecordState = RecordState.Idle;
            }
        }
    }

    /**
     * In GL mode this returns the matrix stored by the last rendered frame. In direct mode nothing
     * is rendered here, so it reads the latest image info from the player's surface client under
     * the lock, giving null when there is no player or no info.
     */
    public float[] getCurrentGyroMatrix() {
        float[] matrix;
        if (!isDirectDecodingMode()) {
            matrix = mCurrentGyroMatrix;
        } else {
            synchronized (mPlayerSyncObj) {
                SurfaceClient.ImageInfo info = (mPlayerAdapter != null) ?
                        mPlayerAdapter.getSurfaceClient().getImageInfo() : null;
                matrix = (info != null) ? info.gyroMatrix : null;
            }
        }
        return matrix;
    }

    /**
     * Tears down any current player and builds a new one that decodes into the output surface
     * (direct mode) or into the SurfaceSpirit input surface (GL mode). In direct mode with no
     * output surface it only tears down; performSetSurface calls it again once a surface arrives.
     */
    private void reInitPlayer() {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                Log.info(TAG, "reset player adapter");
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
            if (isDirectDecodingMode() && mOutSurface == null) {
                Log.info(TAG, "surface not set, delay init player");
            } else {
                mPlayerAdapter = new PlayerAdapter();
                // The listener is bound to mHandler, so retries run on the pipeline thread. The
                // error count is reset only by open, so retries are counted over the whole open
                // session.
                mPlayerAdapter.setErrorListener(new PlayerAdapter.ErrorListener() {
                    @Override
                    public void onError(final int err) {
                        if (mPlayerErrorCount <= PLAYER_MAX_RETRY_COUNT) {
                            Log.error(TAG, "player met error, re-init");
                            mPlayerErrorCount++;
                            reInitPlayer();
                        } else {
                            Log.error(TAG, "player met error: " + err);
                            invokeCallback(new Runnable() {
                                @Override
                                public void run() {
                                    mCallbacks.onPipelineError(ImagePipeline.this, -201, err, "");
                                }
                            });
                        }
                    }
                }, mHandler);
                // Every backend value other than ARPlayer selects InstaPlayer.
                PlayerAdapter.PlayerImpl playerImpl = (mPlayerBackend == PlayerBackend.ARPlayer) ?
                        PlayerAdapter.PlayerImpl.ARPlayer :
                        PlayerAdapter.PlayerImpl.InstaPlayer;
                if (isDirectDecodingMode()) {
                    Log.info(TAG, "init player, direct render mode");
                    Surface surface = mOutSurface;
                    mPlayerAdapter.init(mContext, mLooper, playerImpl,
                            mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
                } else {
                    Log.info(TAG, "init player, gl render mode");
                    Surface surface = mSurfaceSpirit.getInputSurface();
                    mPlayerAdapter.init(mContext, mLooper, playerImpl,
                            mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
                    // Links the spirit to the new player's surface client so that textures it
                    // produces can carry that player's image info.
                    mSurfaceSpirit.setSurfaceClient(mPlayerAdapter.getSurfaceClient());
                }
            }
        }
    }

    /**
     * Wraps encoder events into the onRecorder* handlers; passing mHandler ties the encoder to the
     * pipeline thread.
     */
    private TextureEncoder createTextureEncoder() {
        return new TextureEncoder(
                new TextureEncoder.Callbacks() {
                    @Override
                    public void onError(int error) {
                        onRecorderError(error);
                    }

                    @Override
                    public void onComplete() {
                        onRecorderComplete();
                    }

                    @Override
                    public void onInfo(int arg1, int arg2, Object obj) {
                        onRecorderInfoUpdate(arg1, arg2, obj);
                    }
                },
                mHandler);
    }

    /**
     * init in gl thread
     */
    private void init() {
        // GL mode builds capture and the SurfaceSpirit before the player, because reInitPlayer
        // needs the spirit's input surface.
        if (!isDirectDecodingMode()) {
            Log.info(TAG, "init image capture");
            mImageCapture = new ImageCapture(new ImageCapture.Callbacks() {
                @Override
                public void onImageCaptured(int width, int height, int quality, String file) {
                    performImageCaptured(width, height, quality, file);
                }
            }, mHandler);
            Log.info(TAG, "init surface spirit");
            mSurfaceSpirit = new SurfaceSpirit(mVideoWidth, mVideoHeight, new SurfaceSpirit.Callbacks() {
                @Override
                public void onTextureUpdate(SurfaceSpirit spirit, final ARTexture texture) {
                    // Ignores callbacks from a spirit that has since been released or replaced.
                    if (spirit != mSurfaceSpirit) {
                        return;
                    }
                    // Example: if three textures arrive before the posted task runs, only the
                    // first is processed. The task clears the flag once it finishes, so the next
                    // texture is accepted.
                    if (!mTextureUpdated) {
                        mTextureUpdated = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performTextureUpdate(texture);
                                mTextureUpdated = false;
                            }
                        });
                    }
                }
            }, null);
            reInitPlayer();
        } else {
            // Direct mode has nothing to build without an output surface; setSurface starts the
            // player later.
            if (mOutSurface != null) {
                reInitPlayer();
            } else {
                Log.info(TAG, "surface not set currently, won't init player");
            }
        }
    }

    /**
     * deInit in gl thread
     */
    private void deInit() {
        Log.info(TAG, "deInit");
        // The player is stopped first so it no longer feeds the spirit or the surface while the
        // rest is torn down.
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
        }
        if (mImageCapture != null) {
            mImageCapture.release();
            mImageCapture = null;
        }
        // Any non-idle recorder, including one waiting for completion or in error, is released
        // without waiting; no completion callback follows.
        if (mInnerRecordStatus != RecordStatus.Idle) {
            Log.warning(TAG, "deInit: recorder status: " + mInnerRecordStatus);
            mRecorder.release();
            mRecorder = null;
            mInnerRecordStatus = RecordStatus.Idle;
        }
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        // The EGL surface is destroyed through mEglCore, so this has to run before the core is
        // released.
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mSurfaceSpirit != null) {
            mSurfaceSpirit.release();
            mSurfaceSpirit = null;
        }

        // Clearing both surfaces means a later open needs a new setSurface call.
        mOutSurface = null;
        mPendingSurface = null;
        mTextureUpdated = false;
    }

    /**
     * Closing is skipped when not open; mReleased keeps finalize from releasing a second time.
     */
    public void release() {
        Log.info(TAG, "release");
        if (mOpened) {
            close();
        }
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public void updatePanoOffset(final String offset) {
        Log.info(TAG, "update pano offset: " + offset);
        // Direct mode has no renderer, so the value is only stored for a later recorder or open.
        if (isDirectDecodingMode()) {
            mPanoOffset = offset;
        } else {
            // Null-safe comparison; an unchanged offset posts nothing, which avoids a needless
            // renderer rebuild.
            boolean sameOffset = (offset == null ? mPanoOffset == null : offset.equals(mPanoOffset));
            if (!sameOffset) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the pipeline thread together with the dirty flag, so the next
                        // frame's renderer is built with this offset.
                        mPanoOffset = offset;
                        mRendererDirty = true;
                    }
                });
            }
        }
    }

    /**
     * Without a callback handler the callback runs synchronously on the current thread, usually
     * the pipeline thread.
     */
    private void invokeCallback(Runnable run) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * perform texture update in gl thread
     */
    private void performTextureUpdate(ARTexture texture) {

        //handle capture request
        try {
            // remove() throws NoSuchElementException when the queue is empty, which the catch
            // treats as no request. Only one request is taken per frame, so two queued captures
            // are served on two consecutive frames.
            ImageCaptureParam param = mImageCaptureRequests.remove();
            mImageCapture.capture(texture, param.width, param.height, param.quality, param.path);
        } catch (NoSuchElementException e) {}

        //handle recording
        if (mInnerRecordStatus == RecordStatus.Recording) {
            // The encoder receives every processed frame while recording, whether or not an output
            // surface exists.
            mRecorder.postFrame(texture);
        }

        //handle egl change
        if (mEglCore != null && mSharedEglContext != texture.eglContext) {
            Log.info(TAG, "egl context changed");
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.info(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
            Log.info(TAG, "release old egl core");
            mEglCore.release();
            mEglCore = null;
        }
        if (mEglCore == null) {
            Log.info(TAG, "create egl core");
            mSharedEglContext = texture.eglContext;
            mEglCore = new EglCore(mSharedEglContext, false);
        }
        // Builds the window surface lazily on the first frame after a surface is set or replaced.
        // The buffer size comes from the render mode and video size, and the renderer is marked
        // dirty because the output size may have changed.
        if (mOutSurface != null && mEglSurface == EGL10.EGL_NO_SURFACE) {
            Resolution res = RendererBridge.getOutputSize(
                    mRenderMode, mVideoWidth, mVideoHeight, 0, mVideoHeight);
            mOutWidth = res.width;  mOutHeight = res.height;
            Log.info(TAG, "output buffer size: " + mOutWidth + "x" + mOutHeight);
            JniUtils.setSurfaceBufferSize(mOutSurface, mOutWidth, mOutHeight);
            Log.info(TAG, "create egl surface");
            mEglSurface = mEglCore.createWindowSurface(mOutSurface);
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            mRendererDirty = true;
        }

        //handle renderer change
        if (mRendererDirty) {
            Log.info(TAG, "re-create renderer");
            if (mRenderer != null) {
                Log.info(TAG, "deInit old renderer");
                mRenderer.deInit();
            }
            // The OES flag follows the texture type, so the renderer samples the texture the way
            // it was produced.
            mRenderer = RendererBridge.createRenderer(mRenderMode, mPanoOffset,
                    texture.type == ARTexture.Type.GLES2_OES, mOutWidth, mOutHeight, false);
            final int retv = mRenderer.init();
            if (retv != 0) {
                Log.error(TAG, "failed init renderer: " + retv);
                // Set before the callback is posted, so the callback reads -203 and the render
                // step below is skipped from now on.
                mPipelineError = -203;
                invokeCallback(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onPipelineError(ImagePipeline.this, mPipelineError, retv, "init renderer");
                    }
                });
            }
            mRendererDirty = false;
        }

        //render
        if (mPipelineError == 0 && mEglSurface != EGL10.EGL_NO_SURFACE) {
            // Makes the output surface current again just before drawing, so the draw and swap
            // target it whatever was current earlier in the frame.
            mEglCore.makeCurrent(mEglSurface, mEglSurface);  //output
            mRenderer.render(texture.textureId, texture.matrix, null);
            mEglCore.swapBuffers(mEglSurface);
            mCurrentGyroMatrix = texture.gyroMatrix;
        }

    }

    private void performImageCaptured(final int width, final int height, final int quality, final String file) {
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineImageCaptured(ImagePipeline.this, width, height, quality, file);
            }
        });
    }

    /**
     * perform set surface in gl thread
     */
    private void performSetSurface(Surface surface) {
        // Runs on the pipeline thread; passing the same surface again does nothing.
        Log.info(TAG, "perform set surface: " + (surface != null ? surface.hashCode() : "null"));
        if (mOutSurface != surface) {
            mOutSurface = surface;
            if (!isDirectDecodingMode()) {
                Log.info(TAG, "gl render mode, outSurface: " + mOutSurface + ", egl surface: " + mEglSurface);
                // GL mode only drops the EGL surface here; the next texture recreates it on the
                // new surface, or never if the new one is null.
                if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                    Log.info(TAG, "destroy old egl surface");
                    mEglCore.destroyEglSurface(mEglSurface);
                    mEglSurface = EGL10.EGL_NO_SURFACE;
                }
            } else {
                // Direct mode decodes straight into the surface, so the player must be rebuilt on
                // the new one; with a null surface it stays down until another surface is set.
                synchronized (mPlayerSyncObj) {
                    if (mPlayerAdapter != null) {
                        mPlayerAdapter.reset();
                        mPlayerAdapter = null;
                    }
                }
                if (mOutSurface != null) {
                    reInitPlayer();
                }
            }
        } else {
            Log.info(TAG, "surface not changed");
        }
    }

    public void setInputFormat(String format) {
        mInputFormat = format;
    }

    public void setInputFps(double fps) {
        mInputVideoFps = fps;
    }

    public void setInputWideoResolution(int vw, int vh) {
        mVideoWidth = vw;
        mVideoHeight = vh;
    }

    /**
     * Input is silently dropped while no player exists, for example before open or in direct mode
     * before a surface is set.
     */
    public void putImage(ImageData data) {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.putInput(data);
            }
        }
    }

    /**
     * Once open, this blocks until the pipeline thread has applied the surface, so the caller may
     * reuse or release the old surface when it returns. It must not be called from the pipeline
     * thread, since the latch would then never count down.
     */
    public void setSurface(final Surface surface) {
        Log.info(TAG, "set surface(" + (surface != null ? surface.hashCode() : "null") + "): " + surface);
        if (!mOpened) {
            Log.info(TAG, "pending set surface: " + surface);
            mPendingSurface = surface;
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    performSetSurface(surface);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void enableRecordAudio(boolean enable) {
        mEnableRecordAudio = enable;
    }

    /**
     * Validates on the caller thread and throws on misuse, then posts the actual start; the call
     * returns before the encoder starts.
     */
    public void startRecordVideo(final RecordParam recordParam, final String path) {
        Log.info(TAG, "start record");

        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to record encoded video");
        }

        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }

        if (mOutRecordState != RecordState.Idle) {
            throw new IllegalStateException("start record: state: " + mOutRecordState);
        }

        // Marked as started before the post, so a second start throws even if the first has not
        // yet run on the pipeline thread.
        mOutRecordState = RecordState.Started;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the GL thread; a recorder that is not yet idle makes this start a no-op.
                if (mInnerRecordStatus != RecordStatus.Idle) {
                    Log.error(TAG, "start record: Record status: " + mInnerRecordStatus);
                    return;
                }

                boolean isLiveStreaming = (path.toLowerCase().startsWith("rtmp") || path.toLowerCase().startsWith("rtsp")) ? true : false;

                mRecordFile = path;
                mRecorder = createTextureEncoder();
                mRecorder.setInput(mPanoOffset, false);
                mRecorder.setOutput(recordParam.fps, recordParam.width, recordParam.height,
                        recordParam.bitrate, recordParam.format, recordParam.renderWay, path, isLiveStreaming);

                mRecorder.start(mEnableRecordAudio);
                mInnerRecordStatus = RecordStatus.Recording;
            }
        });

    }

    /**
     * Asks the encoder to stop and returns at once; the file is finished only when
     * onRecorderComplete reports through onPipelineRecordComplete.
     */
    public void stopRecordVideo() {
        Log.info(TAG, "stop record");
        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }
        if (mOutRecordState != RecordState.Started) {
            throw new IllegalStateException("stop record video: state: " + mOutRecordState);
        }
        mOutRecordState = RecordState.Idle;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus != RecordStatus.Recording) {
                    Log.warning(TAG, "stop record: current status: " + mInnerRecordStatus);
                } else {
                    mRecorder.stop();
                    // The recorder is kept until its completion event arrives, which
                    // onRecorderComplete accepts only in this status.
                    mInnerRecordStatus = RecordStatus.WaitingStop;
                }
            }
        });
    }

    /**
     * Synchronously discards any recorder that is not idle (recording, waiting for completion or
     * in error) and deletes its output path. It is the only way shown here to clear the Error
     * status; it blocks on the pipeline thread.
     */
    public void resetRecord() {
        Log.info(TAG, "reset record");
        if (!mOpened) {
            Log.info(TAG, "reset record: image pipeline not open");
            return;
        }
        // Reset before the post, so a new start is accepted right after this returns.
        mOutRecordState = RecordState.Idle;
        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus == RecordStatus.Idle) {
                    Log.warning(TAG, "reset record, is idle status");
                    latch.countDown();
                    return;
                }
                if (mInnerRecordStatus == RecordStatus.Recording || mInnerRecordStatus == RecordStatus.WaitingStop) {
                    Log.warning(TAG, "reset record when recorder not complete(status:"
                            + mInnerRecordStatus + "), record file will removed");
                }
                mRecorder.release();
                mRecorder = null;
                File file = new File(mRecordFile);
                file.delete();
                mRecordFile = null;
                mInnerRecordStatus = RecordStatus.Idle;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        Log.info(TAG, "reset record complete");
    }

    private void onRecorderComplete() {
        Log.info(TAG, "on recorder complete");
        // Completions that arrive after resetRecord or deInit already released the recorder are
        // ignored.
        if (mInnerRecordStatus != RecordStatus.WaitingStop) {
            Log.info(TAG, "on recorder complete, status: " + mInnerRecordStatus);
            return;
        }
        mRecorder.release();
        mRecorder = null;
        mRecordFile = null;
        mInnerRecordStatus = RecordStatus.Idle;
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordComplete(ImagePipeline.this);
            }
        });
    }

    /**
     * Sets Error and keeps the recorder, so later frames and info events are not forwarded to it;
     * resetRecord or deInit releases it.
     */
    private void onRecorderError(final int err) {
        Log.info(TAG, "on recorder error: " + err);
        mInnerRecordStatus = RecordStatus.Error;
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordError(ImagePipeline.this, err);
            }
        });
    }

    /**
     * Encoder info is forwarded only while recording, which filters events after stop, error or
     * reset.
     */
    private void onRecorderInfoUpdate(final int event, final int extra, final Object obj) {
        if (mInnerRecordStatus == RecordStatus.Recording) {
            invokeCallback(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onPipelineInfo(event, extra, obj);
                }
            });
        }
    }

    /**
     * Only queues the request; the capture happens on the next texture frame, and the result
     * arrives through onPipelineImageCaptured.
     */
    public void captureImage(int width, int height, int quality, String file) {
        Log.info(TAG, "capture image, width: " + width + ", height: " + height);
        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to capture image");
        }
        if (!mOpened) {
            throw new RuntimeException("capture image: image pipeline not open");
        }
        mImageCaptureRequests.add(new ImageCaptureParam(width, height, quality, file));
    }
}
