/*
 * Runs one template export on the calling thread. run() registers metadata and extra data for the
 * input, builds a panorama renderer with its filters and an optional sticker, attaches it to an
 * offscreen render surface, then starts a texture encode job driven by an animation runner over
 * the configured duration. Once encoding starts, run() blocks on a semaphore that onComplete or
 * onError releases. cancel(), called from another thread, sets a volatile flag that checkCancelled
 * turns into a TaskException at several checkpoints, and stops any running encode task. However
 * run() ends, the finally block releases the surface and removes this task's id from the shared
 * task map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.android.gpuimage.filters.source.SourceFilterFactory;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExportRegion;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.encode.AttachRendererTask;
import com.melsatra.insta360.export.encode.ReleaseRenderSurfaceTask;
import com.melsatra.insta360.export.encode.RenderSurface;
import com.melsatra.insta360.export.encode.ResizeRenderTargetTask;
import com.melsatra.insta360.export.encode.TextureEncodeJob;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.pano.animation.AnimationRunner;
import com.melsatra.insta360.sdk.render.pano.animation.PositionKeyframe;
import com.melsatra.insta360.sdk.render.pano.animation.RotationKeyframe;
import com.melsatra.insta360.sdk.render.pano.animation.ScaleKeyframe;
import com.melsatra.insta360.sdk.render.pano.animation.Tweenable;
import com.melsatra.insta360.sdk.render.filter.FilterAdapter;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.layout.FullLayout;
import com.melsatra.insta360.sdk.render.projection.AbstractProjection;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.sticker.StickerModel;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Acts as the encoder's callback target, so completion, errors and info events from the encode job
 * come back to this object.
 */
public final class TemplateTask extends ExportTask2 implements TextureEncoder.Callbacks {
    /**
     * Set in run() and nulled by releaseRenderSurface, so release is queued at most once.
     */
    private RenderSurface renderSurface;
    private Insta360PanoRenderer renderEngine;
    TemplateConfig config;
    /**
     * Shared map of tasks keyed by config id; this task removes its own entry when run() ends.
     */
    private Map tasks;
    /**
     * Volatile because cancel() reads it from another thread while run() assigns it.
     */
    private volatile TextureEncodeJob exporter;
    private volatile boolean cancelled;
    /**
     * Starts with zero permits, so acquire in run() blocks until onComplete or onError releases
     * one.
     */
    private Semaphore completion;

    public TemplateTask(Context context, Map tasks, TemplateConfig config) {
        this.completion = new Semaphore(0);
        this.config = config;
        this.context = context;
        this.tasks = tasks;
        // Calls config.toString(), so config must not be null.
        Log.info("xym", "TemplateTask init:" + this.config.toString());
    }

    /**
     * Sets the flag before touching the job, so any later checkpoint in run() throws. The cancel
     * notice is sent even when no encode job exists yet.
     */
    @Override
    public final void cancel() {
        Log.info("xym", "cancel : " + this.config.getId());
        this.cancelled = true;
        // The volatile field is read once into a local, so both checks below act on the same job.
        if(this.exporter != null) {
            TextureEncodeJob job = this.exporter;
            if(job.encodeTask != null) {
                Log.info("xym", "cancel");
                job.encodeTask.cancel();
            }
            if(job.encodeTask != null) {
                Log.info("xym", "stopCapture");
                job.encodeTask.stopAndWait();
            }
        }

        this.sendCancel(this.config.getId());
    }

    /**
     * The release runs as a task on the surface's GL thread. Clearing the field makes a second
     * call a no-op.
     */
    private void releaseRenderSurface() {
        if(this.renderSurface != null) {
            Log.info("xym", "mRenderSurface destroy");
            this.renderSurface.postToGlThread(new ReleaseRenderSurfaceTask(this.renderSurface));
            this.renderSurface = null;
        }

    }

    /**
     * Reports the finish first, then wakes run() so it can clean up.
     */
    @Override
    public final void onComplete() {
        Log.info("xym", "onComplete : " + this.config.getId());
        this.sendFinish(this.config.getId());
        this.completion.release();
    }

    @Override
    public final void onInfo(int what, int extra, Object data) {
        // info 4 reports the current size of the output file
        if(what == 4) {
            // Size comes from the file on disk. The event is dropped while the file does not exist
            // yet.
            File file = new File(this.config.getOutput());
            if(file.exists()) {
                this.sendSizeChanged(this.config.getId(), this.config.getOutput(), file.length());
            }
        }
    }

    /**
     * Releasing the permit also ends the wait in run(), so cleanup happens on errors as well.
     */
    @Override
    public final void onError(int error) {
        Log.info("xym", "onError : " + this.config.getId());
        this.sendError(this.config.getId(), error);
        this.completion.release();
    }

    @Override
    public final void run() {
        super.run();

        try {
            // Checked before any work, so a task cancelled while queued does nothing but clean up.
            this.checkCancelled();
            // Both singletons are keyed by the input path. getData below reads back what
            // updateData stored here.
            ARMetadataRetriever.getInstance().updateARMetadata(this.config.getInput(), this.config.getMetadata());
            ExtraDataOperator.getInstace().updateData(this.config.getInput(), this.config.getData());
            this.renderEngine = new Insta360PanoRenderer(this.context);
            this.renderEngine.getTransform().seamless = this.config.isUseSeamless();
            ProjectionModel projectionModel = this.config.createRenderModel(this.renderEngine.getRenderer());
            DataSource ds = SourceFactory.create(this.config.getInput(), null);
            this.renderEngine.initialize(Arrays.asList(new DataSource[]{ds}), new FovStandard(), null, projectionModel, new FullLayout());
            // A null filter means the input needs no source filter, and none is added.
            ShaderFilter sourceFilter = SourceFilterFactory.createFilter(this.context, this.config.getInput());
            if(sourceFilter != null) {
                this.renderEngine.getAnimationEngine().addFilter(new FilterAdapter(this.renderEngine, sourceFilter));
            }

            ShaderFilter filter = this.config.getFilterParam().createFilter(this.context);
            if(filter != null) {
                this.renderEngine.getAnimationEngine().addFilter(new FilterAdapter(this.renderEngine, filter));
            }

            ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(this.config.getInput());
            // The purple filter is added only when extra data exists for the input and its flag is
            // set.
            if(extraData != null && extraData.getExtraData().isRmPurple()) {
                org.b.i.b.d purpleFilter = new org.b.i.b.d(this.renderEngine.getRenderer());
                this.renderEngine.getAnimationEngine().addFilter(purpleFilter);
            }

            projectionModel.setPreRotation(this.config.getPreMatrix());
            projectionModel.setPostRotation(this.config.getPostMatrix());
            StickerModel stickerModel = null;
            // Planar stickers are used for AbstractProjection models, spherical ones otherwise. A
            // file is used only when resId is -1 and file is set. For example, resId -1 with a
            // null file still takes the resource branch with id -1.
            if(this.config.getStickerInfo() != null) {
                StickerInfo info = this.config.getStickerInfo();
                if(projectionModel instanceof AbstractProjection) {
                    if(info.resId == -1 && info.file != null) {
                        stickerModel = StickerFactory.createPlanarStickerFromFile(this.renderEngine.getRenderer(), info.file, info.angle, info.rotation, info.alpha, info.logoMode);
                    } else {
                        stickerModel = StickerFactory.createPlanarStickerFromResource(this.context, this.renderEngine.getRenderer(), info.resId, info.angle, info.rotation, info.alpha, info.logoMode);
                    }
                } else if(info.resId == -1 && info.file != null) {
                    stickerModel = StickerFactory.createSphericalStickerFromFile(this.renderEngine.getRenderer(), info.file, info.angle, info.center, info.rotation, info.alpha, info.logoMode);
                } else {
                    stickerModel = StickerFactory.createSphericalStickerFromResource(this.context, this.renderEngine.getRenderer(), info.resId, info.angle, info.center, info.rotation, info.alpha, info.logoMode);

                }

            }

            if(stickerModel != null) {
                // Stickers are stored under their own name, so a second sticker with the same name
                // would share that key.
                projectionModel.getState().addSticker(stickerModel.getName(), stickerModel);
            }

            renderSurface = new RenderSurface(this.config.getWidth(), this.config.getHeight());
            this.renderSurface.postToGlThread(new AttachRendererTask(this.renderSurface, renderEngine));
            this.renderSurface.finishRendering();
            this.renderSurface.finishRendering();
            this.checkCancelled();
            // An fps or duration of zero or less throws TaskException, so the catch below ends the
            // run and finally still cleans up.
            if(this.config.fps > 0) {
                if(this.config.duration > 0L) {
                    this.exporter = new TextureEncodeJob(renderEngine, this.config.fps, this.config.getWidth(), this.config.getHeight(), this.config.getBitrate(), this.config.getOutput(), this.config.isFragmentFormat());
                    // The rect is built from top-left plus size. For example, x=10, y=20,
                    // width=1920, height=960 gives Rect(10, 20, 1930, 980).
                    ExportRegion region = this.config.getCropRect();
                    // cropRect must be set before the encoder is configured, because setOutput
                    // takes its size from it. A job that is already initialized gets the rect
                    // through a queued event.
                    Rect rect = this.exporter.cropRect = new Rect(region.x, region.y, region.x + region.width, region.y + region.height);
                    if(this.exporter.initialized) {
                        this.exporter.runOnGlThread(new ResizeRenderTargetTask(this.exporter, rect));
                    }
                    this.exporter.callbacks = this;
                    // The handler is taken from the render surface created above.
                    this.exporter.handler = this.renderSurface.handler;
                    // The runner spans config.duration.
                    AnimationRunner runner = new AnimationRunner(this.config.duration);
                    Iterator iterator = this.config.frameAnimations.iterator();

                    // The outer loop runs once; the break after the wait leaves it.
                    while(true) {
                        while(iterator.hasNext()) {
                            // Position and scale keyframes get the scene and its camera, and
                            // rotation keyframes only the scene. Other tweenables are added
                            // unchanged.
                            Tweenable tweenable = (Tweenable)iterator.next();
                            if(tweenable instanceof PositionKeyframe) {
                                ((PositionKeyframe)tweenable).renderer = this.renderEngine.getScene();
                                ((PositionKeyframe)tweenable).scene = this.renderEngine.getScene().getCamera();
                            } else if(tweenable instanceof RotationKeyframe) {
                                ((RotationKeyframe)tweenable).renderer = this.renderEngine.getScene();
                            } else if(tweenable instanceof ScaleKeyframe) {
                                ((ScaleKeyframe)tweenable).renderer = this.renderEngine.getScene();
                                ((ScaleKeyframe)tweenable).scene = this.renderEngine.getScene().getCamera();
                            }

                            runner.addListener(tweenable);
                        }

                        runner.setListener(new AnimationRunner.AnimationListener() {
                            @Override
                            public final void onStart() {
                                Log.info("xym", "onAnimationStart");
                            }

                            @Override
                            public final void onProgress(double progress) {
                                // Progress is scaled to percent: 0.25 becomes 25.0.
                                TemplateTask.this.sendProgress(TemplateTask.this.config.getId(), (float)progress * 100.0F);
                            }

                            @Override
                            public final void onEnd() {
                                Log.info("xym", "onAnimationEnd");
                            }
                        });
                        // The timeline is set before the encoder starts, so the job can drive the
                        // animation from the first frame.
                        this.exporter.timeline = runner;
                        this.checkCancelled();

                        // Two 100 ms pauses, with a cancel check after each. An interrupt is
                        // printed and ignored, so the loop still finishes.
                        for(int i = 0; i < 2; ++i) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            this.checkCancelled();
                        }

                        Log.info("xym", "TemplateTask start");
                        TextureEncodeJob job = this.exporter;
                        // The encoder is created only once per job and gets a handler on the main
                        // looper.
                        if(job.textureEncoder == null) {
                            Log.info("xym", "mTextureEncoder init");
                            job.textureEncoder = new TextureEncoder(job, new Handler(Looper.getMainLooper()));
                            // Live output uses real-time push mode, all other output frame-sure mode.
                            if(job.realTime) {
                                job.textureEncoder.setFramePushMode(TextureEncoder.FRAME_PUSH_MODE_REAL_TIME);
                            } else {
                                job.textureEncoder.setFramePushMode(TextureEncoder.FRAME_PUSH_MODE_FRAME_SURE);
                            }
                            // Live output gives flv. Otherwise keepOutput gives fragmented_mp4,
                            // and all else gives mp4.
                            String format = job.realTime ? "flv" : job.keepOutput ? "fragmented_mp4" : "mp4";
                            // The output size comes from cropRect, not from the config's width
                            // and height.
                            job.textureEncoder.setOutput(TextureEncodeJob.alignedWidth(job.cropRect),
                                    TextureEncodeJob.alignedHeight(job.cropRect), job.bitRate, job.frameRate, job.outputPath, RenderWay.PlanarKeep, null, true);
                        }
                        // The encoder is started before the encode task is created and handed to
                        // the job's executor.
                        job.textureEncoder.start(false);
                        job.encodeTask = job.new EncodeTask();
                        job.executor.execute(job.encodeTask);
                        // A cancel() that ran before encodeTask was assigned found it null and
                        // could not stop it, so it is stopped here.
                        if(this.cancelled) {
                            job.encodeTask.cancel();
                            job.encodeTask.stopAndWait();
                        }
                        this.checkCancelled();

                        try {
                            Log.info("xym", "TemplateTask wait begin");
                            // Blocks until the encoder reports completion or an error. An
                            // interrupt is printed, and run() goes on to cleanup.
                            this.completion.acquire();
                            Log.info("xym", "TemplateTask wait end");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else {
                    throw new TaskException("duration has not set or invalid");
                }
            } else {
                throw new TaskException("fps has not set or invalid");
            }
        } catch (TaskException e) {
            Log.verbose("TemplateTask", "user cancel the task:" + this.config.getId());
        } finally {
            this.releaseRenderSurface();
            // Removing the id lets the map's owner see that this task has ended.
            this.tasks.remove(this.config.getId());
        }

    }

    /**
     * Called between setup steps so a cancel takes effect at the next checkpoint rather than
     * mid-step.
     */
    private void checkCancelled() throws TaskException {
        if(this.cancelled) {
            throw new TaskException("cancel task!!!");
        }
    }
}
