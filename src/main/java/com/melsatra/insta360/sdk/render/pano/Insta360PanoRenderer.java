/*
 * Drives a panoramic renderer. It keeps a list of data sources and builds the projection scene and
 * its texture for the current source on the render task queue. Video-type sources are handed to a
 * player, and their load only finishes once frames arrive. initialize must run first; f() or
 * apply() then mark the source manager active and go through setSource, whose first run builds the
 * scene and whose later runs reload the texture and model. Player callbacks drive the first-frame
 * state held in firstFramePending, renderStartPending and frameCount. Each frame, frame info goes
 * to the touch controllers and a gaze focus/selection state is updated over the ViewState items,
 * while FOV strategies and projection models can be swapped, waiting on loadSemaphore until the
 * first scene exists.
 */
package com.melsatra.insta360.sdk.render.pano;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.insta360.arutils.errors.SourceException;
import com.melsatra.insta360.arutils.source.BaseSource;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.DefaultVideoSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.utils.DownloadCallback;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.controller.FreeLandingController;
import com.melsatra.insta360.sdk.render.b.HeadTrackingController;
import com.melsatra.insta360.sdk.render.b.TrackingRenderable;
import com.melsatra.insta360.sdk.render.pano.animation.AnimationRunner;
import com.melsatra.insta360.sdk.render.pano.animation.PositionKeyframe;
import com.melsatra.insta360.sdk.render.pano.animation.Tweenable;
import com.melsatra.insta360.sdk.render.fov.FovAnimationListener;
import com.melsatra.insta360.sdk.render.fov.FovProvider;
import com.melsatra.insta360.sdk.render.layout.LayoutBase;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.state.RenderObject;
import com.melsatra.insta360.sdk.render.state.ViewState;
import com.melsatra.insta360.sdk.render.player.PlayerController;
import com.melsatra.insta360.sdk.render.player.PlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerHost;
import com.melsatra.insta360.sdk.render.source.SourceHost;
import com.melsatra.insta360.sdk.render.source.SourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.b.g.d.l;
import org.b.k.c;

public class Insta360PanoRenderer extends BasePanoRenderer implements SurfaceTexture.OnFrameAvailableListener, GlTarget.OnFrameRenderCallback, PlayerHost, LayoutBase.LayoutListener, SourceHost {
    /**
     * Receives touch events as event type 1 and per-frame player frame info as event type 2;
     * disabled while a FOV animation runs and null after onDestroy.
     */
    protected ControllerManager touchController;

    /**
     * Creates the player in initialize; with a null factory the PlayerController has no player,
     * which is why every player call below checks for null first.
     */
    protected PlayerFactory textureProvider;

    /**
     * Set in f() from the source manager's current item; the ImageSource callback there reads this
     * field when the download completes, not the value at the time of the call.
     */
    private DataSource currentSource;

    /**
     * FOV provider whose field of view, distance and view matrix are applied to the scene camera
     * and the active render model.
     */
    protected FovProvider renderEffectStrategy;

    protected FovAnimationListener sceneHolder;

    /**
     * Holds the items scanned every frame for gaze focus; its frameRate value is used as the
     * largest distance that still counts as closest.
     */
    private ViewState effectAnimator;
    /**
     * The running FOV tween; setFovProvider stops and replaces it, so at most one started here
     * runs at a time.
     */
    private AnimationRunner fovAnimation;

    /**
     * Called after countFrame for every onFrameAvailable callback; may be null.
     */
    protected SurfaceTexture.OnFrameAvailableListener externalFrameListener;

    /**
     * False until the first setSource task has built the scene; it selects build versus reload in
     * setSource and direct versus waiting switch in switchProjection.
     */
    protected boolean sceneReady;

    /**
     * Set when a video-type source is handed to the player; cleared by the first counted frame or
     * by onError, so only one of them finishes or fails the load.
     */
    protected boolean firstFramePending = false;
    /**
     * Armed by onPrepared; countFrame only acts while it is set.
     */
    protected boolean renderStartPending = false;

    /**
     * Frame callbacks seen since the last onPrepared.
     */
    private int frameCount = 0;

    /**
     * Remembers whether the FOV animation paused playback, so onEnd resumes only a player it
     * paused itself.
     */
    private boolean playerWasPlaying;

    /**
     * Starts with zero permits; each first scene build in setSource releases one and each
     * ReplaceModelTask acquires one, so a projection switch requested before the first build waits
     * until the scene exists.
     */
    Semaphore loadSemaphore = new Semaphore(0);

    public Insta360PanoRenderer(Context context) {
        super(context);
    }

    /**
     * Sets sceneReady to false so the next setSource(DataSource) builds the scene instead of reloading it.
     * A null or empty list leaves no source current, and f() then loads nothing.
     */
    public final void initialize(List<DataSource> dataSources, FovProvider fovProvider, PlayerFactory textureProvider, ProjectionModel scene, LayoutBase layout) {
        sceneReady = false;
        a(org.b.f.a.a_2.MULTISAMPLING);
        animationView = layout;
        this.animationView.setListener(this);
        this.scene = scene;
        this.textureProvider = textureProvider;
        // The source manager keeps the source list, the current source and the active flag that
        // blocks overlapping loads.
        frameBuffer = new SourceManager(this);
        if (dataSources != null) {
            SourceManager sourceManager = frameBuffer;
            sourceManager.sources.addAll(dataSources);
            // The first source becomes current only when nothing is current yet.
            if (sourceManager.current == null && sourceManager.sources.size() > 0) {
                sourceManager.current = sourceManager.sources.get(0);
            }
        }
        touchController = new ControllerManager(this);
        renderEffectStrategy = fovProvider;
        // applyRenderEffectStrategy() dereferences scene.getCamera(), so the layout effect is queued
        // only when a projection model was given.
        if (this.scene != null) {
            queueTask(new Runnable() {
                @Override
                public void run() {
                    applyRenderEffectStrategy(renderEffectStrategy);
                }
            });
        }
        // The controller always exists, but holds a player only when a factory was given.
        PlayerController playerController = new PlayerController();
        if (this.textureProvider != null) {
            playerController.player = this.textureProvider.createPlayer(this);
        }
        renderTargets = new RenderTargetManager(getRenderer(), z, playerController, this, this);
        effectAnimator = new ViewState();
        Log.i("ASingleTexture", "Insta360PanoRenderer init:" + getRenderer());
    }

    public final void initialize(FovProvider fovProvider, PlayerFactory textureProvider, ProjectionModel scene, LayoutBase layout) {
        // An empty list leaves no current source until one is set on the source manager.
        initialize(new ArrayList<DataSource>(), fovProvider, textureProvider, scene, layout);
    }

    @Override
    public final void onLayoutChanged() {
        applyRenderEffectStrategy(renderEffectStrategy);
    }

    private void loadSourceAsync(final DataSource source) {
        queueTask(new Runnable() {
            @Override
            public void run() {
                try {
                    RenderTargetManager manager = renderTargets;
                    String path = (String) source.getData();
                    if (path.startsWith("Assets://")) {
                        // The player receives the descriptor's fd, offset and length, and the
                        // finally block closes the descriptor after setDataSource returns or
                        // throws.
                        AssetFileDescriptor descriptor = manager.context.getAssets().openFd(path.replace("Assets://", ""));
                        if (descriptor != null) {
                          try {
                            if (manager.controller.player != null) {
                                manager.controller.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                        descriptor.getLength());
                            }
                          } finally {
                            descriptor.close();
                          }
                        }
                    } else if (path.startsWith("Resources://")) {
                        AssetFileDescriptor descriptor = manager.context.getResources()
                                .openRawResourceFd(Integer.parseInt(path.replace("Resources://", "")));
                        if (descriptor != null) {
                          try {
                            if (manager.controller.player != null) {
                                manager.controller.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                        descriptor.getLength());
                            }
                          } finally {
                            descriptor.close();
                          }
                        }
                    } else if (path.toLowerCase().startsWith("file://")) {
                        if (manager.controller.player != null) {
                            manager.controller.player.setDataSource(manager.context, Uri.parse(path));
                        }
                    } else if (manager.controller.player != null) {
                        manager.controller.player.setDataSource(path);
                    }
                    // Active is cleared once the data is handed over; the load itself is finished
                    // later by countFrame, or failed by onError.
                    frameBuffer.active = false;
                    if (((BaseSource) source).isQuickResponse()) {
                        ((BaseSource) source).setQuickResponse(true);
                        frameBuffer.reset();
                    }
                } catch (Throwable e) {
                    // Any failure here (missing asset, bad resource id, player error) clears
                    // active and stores the message in name.
                    SourceManager sourceManager = frameBuffer;
                    new SourceException(104, source);
                    sourceManager.active = false;
                    name = e.getMessage();
                }
            }
        });
    }

    @Override
    public final void f() {
        super.f();
        // The first source is the one the source manager holds when the scene is first built.
        currentSource = frameBuffer.current;
        if (currentSource != null) {
            if (!frameBuffer.active) {
                Logger.info("devlog_test", "initScene setTextureDirty");
                frameBuffer.active = true;
                if (currentSource instanceof ImageSource) {
                    ((ImageSource) currentSource).loadAsync(z, new DownloadCallback() {
                        @Override
                        public final void onComplete() {
                            setSource(currentSource);
                        }
                    });
                } else {
                    setSource(currentSource);
                }
            }
        }
    }

    public final void setFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) {
        this.externalFrameListener = onFrameAvailableListener;
    }

    @Override
    public final void onFrameRender(final GlTarget target, final ShadowTexture frame) {
        queueTask(new c() {
            @Override
            protected final void a() {
                renderTargets.updateFrame(frame);
            }
        });
        long originPts = frame.getOriginPts();
        if (renderTargets.controller != null && renderTargets.controller.player != null) {
            // The frame's original pts is put in the player's extras under "glOriginalPts" for
            // code that reads those extras.
            renderTargets.controller.player.getExtras().putLong("glOriginalPts", originPts);
        }
        countFrame();
    }

    /**
     * Finishes a pending first-frame load on the second frame callback after onPrepared:
     * onPrepared sets frameCount to 0, the first callback fails the frameCount > 0 test and raises
     * it to 1, and the second callback passes, clears renderStartPending and handles
     * firstFramePending. Both onFrameRender and onFrameAvailable count.
     */
    private void countFrame() {
        if (frameCount > 0 && renderStartPending) {
            renderStartPending = false;
            if (firstFramePending) {
                firstFramePending = false;
                // For video sources, the preview image that setSource applied is released on the
                // render queue and the scene switches to the player's render target.
                if (frameBuffer.current instanceof DefaultVideoSource) {
                    queueTask(new c() {
                        @Override
                        protected final void a() {
                            org.b.g.d.a sceneTexture = scene.getTexture();
                            if (sceneTexture != null) {
                                org.b.g.d.d.a(Insta360PanoRenderer.this.getRenderer());
                                org.b.g.d.d.c(sceneTexture);
                                sceneTexture.i();
                                org.b.g.d.d.a(Insta360PanoRenderer.this.getRenderer()).b(sceneTexture);
                            }
                            scene.applyTexture(renderTargets.target);
                        }
                    });
                }
                Log.i("GLStreamingTexture", "firstFrameArrive onLoadSourceFinish");
                ((BaseSource) frameBuffer.current).setQuickResponse(false);
                frameBuffer.reset();
            }
        }
        frameCount++;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        countFrame();
        if (externalFrameListener != null) {
            externalFrameListener.onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    public final void onPrepared() {//when source prepare
        // Arms countFrame for the new source and restarts its frame count.
        renderStartPending = true;
        frameCount = 0;
    }

    @Override
    public final void onError(int error) {
        // Errors only count while the first frame is awaited: the message goes to name and active
        // is cleared; later errors are ignored here.
        if (firstFramePending) {
            firstFramePending = false;
            name = new SourceException(error, frameBuffer.current).getMessage();
            frameBuffer.active = false;
        }
    }

    /**
     * Image, bitmap and texture sources are complete once their target is created; every other
     * type is handed to the player and waits for a first frame.
     */
    private static boolean completesOnCreate(DataSource source) {
        return source.getType() == MediaType2.IMAGE || source.getType() == MediaType2.BITMAP || source.getType() == MediaType2.TEXTURE;
    }

    @Override
    public final synchronized boolean apply() {
        boolean applied = false;
        if (frameBuffer.active) {
            Logger.error("error", "SourceManager has loading source ,can't load other!");
        } else {
            Logger.info("devlog_test", "setTextureDirty");
            frameBuffer.active = true;
            // A null current source still reaches setSource, whose queued task then does nothing.
            final DataSource source = frameBuffer.current;
            if (source != null && source instanceof ImageSource) {
                if (renderTargets.controller != null) {
                    Logger.info("zzzz","stop player!!");
                    PlayerController playerController = renderTargets.controller;
                    Logger.info("PlayerDelegate", "stop");
                    if (playerController.isPlaying()) {
                        if (playerController.player != null) {
                            playerController.player.stopPlayback();
                        }
                    } else if (playerController.player != null) {
                        playerController.player.seekTo(0);
                    }
                }

                ((ImageSource) source).loadAsync(z, new DownloadCallback() {
                    @Override
                    public final void onComplete() {
                        Insta360PanoRenderer.this.setSource(source);
                    }
                });
                applied = true;
            } else {
                applied = setSource(source);
            }
        }
        return applied;
    }

    /**
     * All work runs in a task on the render queue and the return value is queueTask's. The first
     * run (sceneReady false) builds the scene; later runs swap the texture and update the model.
     */
    public final boolean setSource(final DataSource source) {
        return queueTask(new c() {
            @Override
            protected final void a() {
                if (source != null) {
                    if (!sceneReady) {
                        Logger.info("devlog_test", "initModelBySource begin:" + Thread.currentThread().getName());
                        SourceException sourceException = null;
                        try {
                            // 加载纹理
                            renderTargets.createTarget(Insta360PanoRenderer.this, source);
                        } catch (SourceException se) {
                            // On failure the target becomes a texture from the raw black resource
                            // so the scene still has something to draw; the kept exception decides
                            // the outcome below.
                            sourceException = se;
                            Logger.error("devlog", "load Texture failed , the source url :" + source.getData().toString());
                            renderTargets.target = new org.b.g.d.c(Insta360PanoRenderer.this.getRenderer(), "image_" + Insta360PanoRenderer.this.getRenderer(), R.raw.black);
                        } catch (Exception e) {
                            sourceException = new SourceException(104, source);
                            Logger.error("devlog", "load Texture failed , the source url :" + source.getData().toString());
                            renderTargets.target = new org.b.g.d.c(Insta360PanoRenderer.this.getRenderer(), "image_" + Insta360PanoRenderer.this.getRenderer(), R.raw.black);
                            Log.i("cccc", "initModelBySource Exception");
                        }

                        scene.initialize(Insta360PanoRenderer.this, source);
                        Insta360PanoRenderer.this.a(renderTargets.target);

                        // A video source first shows the image loaded from its url; countFrame
                        // swaps in the player target when the first frame arrives.
                        if (source instanceof DefaultVideoSource) {
                            DefaultVideoSource defaultVideoSource = (DefaultVideoSource) source;
                            scene.applyTexture(renderTargets.loadImage(defaultVideoSource.url));
                        } else {
                            scene.applyTexture(renderTargets.target);
                        }
                        // The scene and its camera are added to sceneRoot only on the first build;
                        // reloads reuse them.
                        sceneRoot.a(scene);
                        sceneRoot.a(scene.getCamera());
                        // Image, bitmap and texture sources finish now (reset) or fail now. A
                        // video-type source without error waits for its first frame after
                        // loadSourceAsync. Any error clears active and stores the message in name.
                        if (Insta360PanoRenderer.completesOnCreate(source)) {
                            if (sourceException == null) {
                                frameBuffer.reset();
                            } else {
                                frameBuffer.active = false;
                                name = sourceException.getMessage();
                            }
                        } else if (sourceException == null) {
                            firstFramePending = true;
                            loadSourceAsync(source);
                        } else {
                            frameBuffer.active = false;
                            name = sourceException.getMessage();
                        }
                        // sceneReady and the semaphore permit are set only after the scene is in
                        // sceneRoot, so a waiting ReplaceModelTask finds a built scene.
                        sceneReady = true;
                        loadSemaphore.release();
                    } else {
                        SourceException sourceException = null;
                        Log.i("cccc", "reloadTextureAndModel");
                        try {
                            RenderTargetManager manager = renderTargets;
                            // The old target is kept in a local so it can be released in the
                            // finally block after the new one is created, even if creation throws.
                            manager.ready = false;
                            org.b.g.d.a oldTarget = manager.target;
                            org.b.g.d.d.a(Insta360PanoRenderer.this.getRenderer());
                            org.b.g.d.d.c(oldTarget);
                            // For the two target types tested here, playback is stopped and the
                            // player reset before a new target is created.
                            if (manager.target instanceof l) {
                                if (manager.controller.player != null) {
                                    manager.controller.player.stopPlayback();
                                    manager.controller.player.reset();
                                }
                            } else if (manager.target instanceof org.b.g.d.i && manager.controller.player != null) {
                                manager.controller.player.stopPlayback();
                                manager.controller.player.reset();
                            }
                            try {
                                manager.createTarget(Insta360PanoRenderer.this, source);
                            } finally {
                                // the previous texture is released whether or not the new one loads
                                oldTarget.i();
                                org.b.g.d.d.a(Insta360PanoRenderer.this.getRenderer()).b(oldTarget);
                            }
                        } catch (SourceException se) {
                            sourceException = se;
                            Logger.error("devlog", "replace Texture failed , the source url :" + source.getData().toString());
                            renderTargets.target = new org.b.g.d.c(Insta360PanoRenderer.this.getRenderer(), "image_" + Insta360PanoRenderer.this.getRenderer(), R.raw.black);
                            Log.i("cccc", "reloadTextureAndModel failed");
                        } catch (Exception e) {
                            sourceException = new SourceException(104, source);
                            Logger.error("devlog", "replace Texture failed , the source url :" + source.getData().toString());
                            renderTargets.target = new org.b.g.d.c(Insta360PanoRenderer.this.getRenderer(), "image_" + Insta360PanoRenderer.this.getRenderer(), R.raw.black);
                            Log.i("cccc", "reloadTextureAndModel Exception");
                        }
                        Log.i("cccc", "reloadTextureAndModel updateTexture");
                        // The new target or the black fallback is applied just as in the first
                        // build.
                        Insta360PanoRenderer.this.a(renderTargets.target);

                        if (source instanceof DefaultVideoSource) {
                            DefaultVideoSource defaultVideoSource = (DefaultVideoSource) source;
                            scene.applyTexture(renderTargets.loadImage(defaultVideoSource.url));
                        } else {
                            scene.applyTexture(renderTargets.target);
                        }

                        Log.i("cccc", "reloadTextureAndModel updateModel");
                        // Reloads update the existing model instead of initializing it again.
                        scene.updateModel(Insta360PanoRenderer.this, source);

                        Log.i("cccc", "reloadTextureAndModel finish callback");

                        // Same outcome rules as the first build, but no semaphore permit is
                        // released on reload.
                        if (Insta360PanoRenderer.completesOnCreate(source)) {
                            if (sourceException == null) {
                                frameBuffer.reset();
                                Log.i("cccc", "reloadTextureAndModel finish finish");
                            } else {
                                frameBuffer.active = false;
                                name = sourceException.getMessage();
                                Log.i("cccc", "reloadTextureAndModel finish error");
                            }
                        } else if (sourceException == null) {
                            firstFramePending = true;
                            loadSourceAsync(source);
                        } else {
                            frameBuffer.active = false;
                            name = sourceException.getMessage();
                            Log.i("cccc", "reloadTextureAndModel finish error");
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onMotionEvent(MotionEvent event) {
        // Base handling runs first, then the event goes to the controllers as type 1.
        super.onMotionEvent(event);
        if (touchController != null) {
            touchController.dispatchEvent(1, event);
        }
    }

    public final ControllerManager getTouchController() {
        return touchController;
    }

    @Override
    protected final void a(long timeCost, double frameTime) {
        if (touchController != null) {
            ControllerManager touchController = this.touchController;
            Object[] args = new Object[1];
            PlayerController playerController = renderTargets.controller;
            // Frame info is null when no player exists.
            args[0] = playerController.player != null ? playerController.player.getFrameInfo() : null;
            touchController.dispatchEvent(2, args);
        }
        if (renderTargets != null) {
            renderTargets.updateFrame();
        }
        super.a(timeCost, frameTime);
        if (effectAnimator != null) {
            ViewState animator = effectAnimator;
            ProjectionModel activeScene = scene;
            if (activeScene != null) {
                org.b.h.b cameraValue = new org.b.h.b();
                cameraValue.a(activeScene.g().l());
                cameraValue.b(activeScene.l());
                RenderObject closestObj = null;
                // The running minimum starts at animator.frameRate, so only items with a distance
                // below that value can become closest; with no items closestObj stays null.
                double curDist = animator.frameRate;
                int length = animator.items.size();
                for (int i = 0; i < length; i++) {
                    org.b.a_2 renderModel = animator.items.get(i);
                    cameraValue.b();
                    cameraValue.a(cameraValue.e().a(org.b.h.a.b.a.Z, 90.0D));
                    animator.matrixA.a(0.0D, 0.0D, 1.0D);
                    org.b.h.a.b dir1 = animator.matrixA;

                    //rotate camera
                    org.b.h.b cameraRight = new org.b.h.b(cameraValue);
                    org.b.h.b cameraDir = new org.b.h.b(0.0D, dir1.a_3, dir1.b_3, dir1.c);
                    cameraRight.b_3 = -cameraRight.b_3;
                    cameraRight.c_3 = -cameraRight.c_3;
                    cameraRight.d = -cameraRight.d;
                    cameraRight.c(cameraDir.c(cameraValue));
                    dir1.a(cameraRight.b_3, cameraRight.c_3, cameraRight.d);

                    // material dir
                    animator.matrixB.a((new org.b.h.a.b()).a(cameraValue.e().a[12], cameraValue.e().a[13], cameraValue.e().a[14]));
                    animator.matrixB.c(renderModel.q);  //apply modelMatrix for material dir
                    animator.matrixB.a();
                    //find the closet obj
                    double dist = animator.matrixB.d(animator.matrixA);
                    // Strict less-than means the earlier item wins a tie.
                    if (dist < curDist) {
                        closestObj = animator.items.get(i);
                        curDist = dist;
                    }
                }
                // IDLE becomes FOCUSED on the first frame an item is closest, stamping weight with
                // the current time. FOCUSED becomes SELECTED after 2000 ms of staying closest, and
                // SELECTED restamps every 2000 ms. For example, an item focused at 10 000 ms is
                // selected on the first frame at 12 000 ms or later and reselected at 14 000 ms or
                // later.
                if (closestObj != null) {
                    if (closestObj.index ==  RenderObject.Mode.IDLE) {
                        closestObj.index = RenderObject.Mode.FOCUSED;
                        closestObj.weight = System.currentTimeMillis();
                        if (closestObj.listener != null) {
                            Log.i("MenuPlane", "foucs");
                        }
                    } else if (closestObj.index == RenderObject.Mode.FOCUSED) {
                        if (System.currentTimeMillis() - closestObj.weight >= 2000 ) {
                            closestObj.index = RenderObject.Mode.SELECTED;
                            closestObj.weight = System.currentTimeMillis();
                            if (closestObj.shape != null) {
                                Log.i("MenuPlane", "onSelected");
                            }
                        }
                    } else if (closestObj.index == RenderObject.Mode.SELECTED) {
                        if (System.currentTimeMillis() - closestObj.weight >= 2000) {
                            closestObj.weight = System.currentTimeMillis();
                            if (closestObj.shape != null) {
                                Log.i("MenuPlane", "onReselected");
                            }
                        }
                    }
                }
                if (animator.primary != null) {
                    // A previous primary that is no longer closest returns to IDLE from FOCUSED or
                    // SELECTED, so looking away restarts its 2000 ms count.
                    if (closestObj == null || !animator.primary.equals(closestObj)) {
                        RenderObject primary = animator.primary;
                        if (primary.index == RenderObject.Mode.FOCUSED) { primary.index = RenderObject.Mode.IDLE;
                            if (primary.listener != null) {
                                Log.i("MenuPlane", "onLostFoucs");
                            }
                        } else if (primary.index == RenderObject.Mode.SELECTED) {
                            primary.index = RenderObject.Mode.IDLE;
                            if (primary.shape != null) {
                                Log.i("MenuPlane", "onUnselected");
                            }
                        }
                    }
                }
                // Kept for the next frame's comparison.
                animator.primary = closestObj;
            }
        }
    }

    void switchProjection(final ProjectionModel model, final DownloadCallback callback, final boolean destroyPrevious) {
        // The source is read on the calling thread, while the new model is built and swapped on
        // the render queue with the current render target as its texture.
        final DataSource source = frameBuffer.current;
        queueTask(new c() {
            @Override
            protected final void a() {
                Logger.info("devlog_test", "replaceRenderModel begin:" + Thread.currentThread().getName());
                model.initialize(Insta360PanoRenderer.this, source);

                model.applyTexture(renderTargets.target);

                org.b.l.a root = sceneRoot;
                ProjectionModel previous = scene;
                // The previous scene is removed from sceneRoot.u while holding that list's lock.
                synchronized (root.u) {
                    Log.i("ggggg", "removeChild doTask begin");
                    root.u.remove(previous);
                    Log.i("ggggg", "removeChild doTask end " + root.u.size() + " scenceid:" + previous.hashCode());
                }

                // This compares against the old scene before it is reassigned; the previous model
                // is destroyed only when asked and when it is a different model.
                if (destroyPrevious && !model.equals(scene)) {
                    if (scene != null) {
                        Log.i("ggggg", "lastRenderModel.destroy() begin!");
                        scene.b();
                        Log.i("ggggg", "lastRenderModel.destroy() end!");
                    }
                }
                sceneRoot.a(model);
                sceneRoot.a(model.getCamera());
                sceneRoot.b();

                // scene is reassigned before the strategy is applied, so FOV and distance go to
                // the new model's camera; the callback runs last on the render queue.
                scene = model;

                Insta360PanoRenderer.this.applyRenderEffectStrategy(renderEffectStrategy);
                if (callback != null) {
                    callback.onComplete();
                }
                Logger.info("devlog_test", "replaceRenderModel end:" + Thread.currentThread().getName());
            }
        });
    }

    public final void switchProjection(final ProjectionModel model, final DownloadCallback callback) {
        // Before the first build, a new thread waits on loadSemaphore and then switches; after it,
        // the switch is queued at once. Neither path destroys the previous model.
        if (!sceneReady) {
            new Thread(new ReplaceModelTask(this, model, callback)).start();
        } else {
            switchProjection(model, callback, false);
        }
    }

    private org.b.a_2 getActiveRenderModel() {
        // Result by controller: neither present gives the scene, head tracking alone gives null,
        // and free landing (alone or with head tracking) gives its first target after
        // updateTargets, or null when it has none.
        org.b.a_2 activeScene = scene;
        TrackingRenderable freeLandingController = touchController.getController(FreeLandingController.class);
        TrackingRenderable headTrackingController = touchController.getController(HeadTrackingController.class);
        if (freeLandingController == null || headTrackingController != null) {
            if (freeLandingController == null && headTrackingController != null) {
                return null;
            }
            if (freeLandingController == null || headTrackingController == null) {
                return activeScene;
            }
        }
        // only the first target of the free-landing controller is used
        if (freeLandingController != null && freeLandingController.getTargets() != null && freeLandingController.getTargets().length > 0) {
            ((FreeLandingController) freeLandingController).updateTargets();
            return freeLandingController.getTargets()[0];
        }
        return null;
    }

    public final void setFovProvider(FovProvider fovProvider) {
        // Animates only when a strategy is already set and an active model exists; otherwise
        // setRenderEffectStrategy applies the provider without animation.
        Logger.info("devlog_test", "setRenderEffectStrategyWithAnimation:" + Thread.currentThread().getName());
        final FovProvider fromStrategy = renderEffectStrategy;
        org.b.a_2 renderModel = getActiveRenderModel();
        if (fromStrategy != null && renderModel != null) {
            // 停止动画
            if (fovAnimation != null) {
                fovAnimation.stop();
                fovAnimation = null;
            }
            // A new one-second runner; the keyframe tweens the active model and camera toward the
            // new provider with deceleration.
            fovAnimation = new AnimationRunner(1000L);
            // 执行动画
            TrackingRenderable headTrackingController = touchController.getController(HeadTrackingController.class);
            // The incoming provider's centerDegreeX is called only when head tracking is present
            // and enabled.
            if (headTrackingController != null && headTrackingController.isEnabled()) {
                fovProvider.centerDegreeX();
            }
            Tweenable positionKeyframe = new PositionKeyframe(renderModel, this.scene.getCamera(), fovProvider, animationView.getRenderMode());
            positionKeyframe.setInterpolator(new DecelerateInterpolator());
            fovAnimation.addListener(positionKeyframe);
            fovAnimation.setListener(new AnimationRunner.AnimationListener() {
                @Override
                public void onStart() {
                    // During the animation, touch input is disabled and a playing player is
                    // paused.
                    if (touchController != null) {
                        touchController.enabled = false;
                    }
                    playerWasPlaying = false;
                    if (renderTargets != null && renderTargets.controller != null && renderTargets.controller.isPlaying()) {
                        renderTargets.controller.pause();
                        playerWasPlaying = true;
                    }
                }

                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onEnd() {
                    // Touch is re-enabled, and playback resumes only if onStart paused it.
                    if (touchController != null) {
                        touchController.enabled = true;
                    }
                    if (playerWasPlaying && renderTargets != null && renderTargets.controller != null) {
                        renderTargets.controller.start();
                    }
                }
            });
            fovAnimation.start();
            // 设置真正的StrategyAnimation
            renderEffectStrategy = fovProvider;
        } else {
            setRenderEffectStrategy(fovProvider);
        }
    }

    public final FovProvider getRenderEffectStrategy() {
        return renderEffectStrategy;
    }

    /**
     * Applies the strategy immediately on the calling thread and requires a non-null scene. Field
     * of view and distance depend on the layout's render mode.
     */
    private void applyRenderEffectStrategy(FovProvider fovProvider) {
        renderEffectStrategy = fovProvider;
        scene.getCamera().setFov(renderEffectStrategy.getFov(animationView.getRenderMode()));
        scene.getCamera().setDistance(renderEffectStrategy.getDistance(animationView.getRenderMode()));

        org.b.a_2 activeScene = getActiveRenderModel();
        if (activeScene != null) {
            activeScene.a(renderEffectStrategy.getViewMatrix(activeScene.l()));
        }
    }

    @Override
    public final synchronized void onSurfaceChanged(GL10 gl10, int w, int h) {
        super.onSurfaceChanged(gl10, w, h);
    }

    public final void setRenderEffectStrategy(FovProvider fovProvider) {
        Logger.info("devlog_test", "setRenderEffectStrategy:" + Thread.currentThread().getName());
        // Stored now and applied in a task that reads the field when it runs, so the latest
        // setRenderEffectStrategy() call before it runs wins.
        renderEffectStrategy = fovProvider;
        queueTask(new c() {
            @Override
            protected final void a() {
                scene.getCamera().setFov(renderEffectStrategy.getFov(animationView.getRenderMode()));
                scene.getCamera().setDistance(renderEffectStrategy.getDistance(animationView.getRenderMode()));

                org.b.a_2 activeScene = getActiveRenderModel();
                if (activeScene != null) {
                    activeScene.a(renderEffectStrategy.getViewMatrix(activeScene.l()));
                }
            }
        });
    }

    public final LayoutBase getRenderEffectSource() {
        return animationView;
    }

    @Override
    public final void onDestroy() {
        Logger.info("devlog_test", "onDestroy:" + Thread.currentThread().getName());
        super.onDestroy();
        SourceManager sourceManager = frameBuffer;
        if (sourceManager.sources != null) {
            sourceManager.sources.clear();
            sourceManager.sources = null;
        }
        sourceManager.current = null;
        sourceManager.host = null;
        sourceManager.resetListener = null;
        frameBuffer = null;
        touchController.destroy();
        touchController = null;
        textureProvider = null;
        sceneHolder = null;
        renderEffectStrategy = null;
        animationView.rects.clear();
        animationView = null;
        externalFrameListener = null;
        effectAnimator.release();
        effectAnimator = null;
    }

}
