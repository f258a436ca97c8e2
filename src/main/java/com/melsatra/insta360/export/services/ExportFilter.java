/*
 * Runs each frame of an export through a panorama renderer as one stage of a batch image pipeline.
 * init builds the renderer for the request. It picks a projection model from the export type,
 * whether the media is loaded, the output aspect ratio, a "stereo" metadata comment and gyro data,
 * then binds the renderer to the pipeline's render FBO and the current EGL context and draws once.
 * filter is then called per frame: it rebuilds stickers, the filter chain and the rotations, binds
 * the incoming texture and draws. deInit releases the renderer, so filter depends on init having
 * run first and on deInit not having run since.
 */
package com.melsatra.insta360.export.services;

import android.opengl.GLES20;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.android.gpuimage.filters.source.SourceFilterFactory;
import com.melsatra.arcompose.BatchData;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchPipelineInfo;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.ProjectionType;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.filter.FilterAdapter;
import com.melsatra.insta360.sdk.render.fov.FovProvider;
import com.melsatra.insta360.sdk.render.layout.FullLayout;
import com.melsatra.insta360.sdk.render.projection.CylinderShape;
import com.melsatra.insta360.sdk.render.projection.DualUvPlaneProjection;
import com.melsatra.insta360.sdk.render.projection.MetadataSphere;
import com.melsatra.insta360.sdk.render.projection.PlanarImageShape;
import com.melsatra.insta360.sdk.render.projection.PlaneShape;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.projection.SphereProjection;
import com.melsatra.insta360.sdk.render.projection.StitchParallaxShape;
import com.melsatra.insta360.sdk.render.projection.StitchPlaneProjection;
import com.melsatra.insta360.sdk.render.projection.StitchPlaneShape;
import com.melsatra.insta360.sdk.render.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.sticker.RemoveStickersTask;
import com.melsatra.insta360.sdk.render.sticker.StickerModel;
import com.melsatra.nativeutils.Log;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.b.h.a_2;

/**
 * Both init and filter read the EGL context from the calling thread, so they must run on a thread
 * where the pipeline's context is current.
 */
public final class ExportFilter implements BatchImageFilter {

    // Flips the input texture vertically.
    private static final a_2 flipMatrix = new a_2(new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1});
    /**
     * Created in init and set to null in deInit; filter uses it without a null check.
     */
    Insta360PanoRenderer renderer;
    /**
     * Built once in init from the renderer id, but only added to the chain in filter for inputs
     * whose extra data asks for it.
     */
    org.b.i.b.d purpleFilter;

    @Override
    public final int init(BatchTask batchTask, BatchPipelineInfo config) {
        // The pipeline must pass an ExportBatchTask here; any other BatchTask fails this cast.
        ExportBatchTask task = (ExportBatchTask) batchTask;
        DataSource mediaInfo = task.getMediaInfo();
        renderer = new Insta360PanoRenderer(task.getContext());
        renderer.getTransform().seamless = task.request.isUseSeamless();
        FovProvider fovProvider = task.createFovProvider();
        String rendererId = renderer.getRenderer();
        DataSource data = task.getMediaInfo();
        int exportType = task.request.getExportType();
        ProjectionModel projectionModel;
        // Image export formats pick a stitch or plane model. Export types 109 and 108 pick a plane
        // or cylinder shape. Every other type gets a sphere.
        if (FormatCodes.isImageFormat(exportType)) {
            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(data.getData().toString(), data.getType());
            if (data.isLoaded()) {
                // A square output size takes this shape before the stereo comment or gyro data is
                // checked.
                if (task.request.getWidth() == task.request.getHeight()) {
                    projectionModel = new StitchParallaxShape(rendererId, (byte) 0);
                } else {
                    // Only the exact comment "stereo" selects the stitch plane; a null comment
                    // falls through to the gyro check.
                    if (metadata.getComment() != null && metadata.getComment().equals("stereo")) {
                        projectionModel = new StitchPlaneShape(rendererId);
                    } else {
                        // The decoder is only built for video, so other media always end on
                        // DualUvPlaneProjection.
                        GyroStabilizerDecoder decoder = null;
                        if (data.getType() == MediaType2.VIDEO) {
                            decoder = new GyroStabilizerDecoder(task.request.getInput());
                        }
                        boolean applyed = false;
                        if (decoder != null) {
                            applyed = decoder.isDefaultApplyed();
                        }
                        if (applyed) {
                            projectionModel = new StitchPlaneProjection(renderer.getRenderer(), (byte) 0);
                        } else {
                            projectionModel = new DualUvPlaneProjection(renderer.getRenderer(), (byte) 0);
                        }
                    }
                }
            } else {
                // Example: a 2:1 source gives sourceRatio = 2 and a shape scale of 4 / 2 = 2. The
                // ratios are compared as exact floats.
                float sourceRatio = (1.0f * metadata.getWidth()) / metadata.getHeight();
                float targetRatio = (task.request.getWidth() * 1.0f) / task.request.getHeight();
                projectionModel = new PlanarImageShape(renderer.getRenderer(), 4.0f / sourceRatio);
                // Offsets are only applied when the ratios differ and the source is top-bottom or
                // left-right; other projections keep the unshifted shape.
                if (targetRatio != sourceRatio) {
                    if (data.getProjection() == ProjectionType.SPHERICAL_TOP_BOTTOM) {
                        // Example: targetRatio = 2 gives -(4 - 2) / 2 = -1, and targetRatio = 1 gives
                        // -1.5.
                        projectionModel.setVerticalOffset(-((4.0f - 4.0f / targetRatio) / 2.0f));
                    } else if (data.getProjection() == ProjectionType.SPHERICAL_LEFT_RIGHT) {
                        // Example: targetRatio = 2 with sourceRatio = 4 gives an offset of -2.
                        projectionModel.setHorizontalOffset((1.0f * targetRatio - sourceRatio));
                    }
                }
            }
        } else if (exportType == 109) {
            // The angle is passed as a fraction of a full turn, for example 180 degrees becomes
            // 0.5.
            projectionModel = new PlaneShape(rendererId, (task.request.angle / 360f), task.request.radius, task.request.offsetY);
        } else if (exportType == 108) {
            // Same arguments as the plane case, with the angle again divided by 360.
            projectionModel = new CylinderShape(rendererId, (task.request.angle / 360f), task.request.radius, task.request.offsetY);
        } else {
            if (data.isLoaded()) {
                projectionModel = new MetadataSphere(rendererId);
            } else {
                projectionModel = new SphereProjection(rendererId);
            }
        }
        // initialize runs before onResume and the surface callbacks that follow.
        renderer.initialize(fovProvider, null, projectionModel, new FullLayout());
        // Needs the renderer id, so it is created after the renderer exists.
        purpleFilter = new org.b.i.b.d(this.renderer.getRenderer());
        // Points the renderer's output at the pipeline's FBO so later stages read the drawn frame
        // from there.
        this.renderer.getAnimationEngine().setRenderTarget(config.filterRenderFBO);
        // Returns null if no context is current on this thread, which would fail at the surface
        // calls below.
        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        renderer.onResume();
        // Created with placeholder sizes of -1; the next call supplies the real output size from
        // the request.
        this.renderer.onSurfaceCreated(null, (GL10) (context.getGL()), -1, -1);
        renderer.onSurfaceChanged((GL10) context.getGL(), task.request.getWidth(), task.request.getHeight());
        // The texture is sized from the input's metadata width and height, not from the requested
        // output size.
        TextureSource source = (TextureSource) SourceFactory.createTexture(ARMetadataRetriever.getInstance().getARMetadata(task.request.getInput(), mediaInfo.getType()).getWidth(), ARMetadataRetriever.getInstance().getARMetadata(task.request.getInput(), mediaInfo.getType()).getHeight());
        // The same offset string is used as the texture source's path and, for images, in
        // initImage.
        String offset = ARMetadataRetriever.getInstance().getOffset(task.request.getInput(), mediaInfo.getType());
        source.setPath(offset);
        // Tracks whether the pipeline delivers an OES texture.
        source.enabled = config.isOesTexture;
        if (mediaInfo.getType() == MediaType2.IMAGE) {
            // Only images get this step, using the batch task's source width and height.
            this.renderer.getTransform().initImage(batchTask.srcWidth, batchTask.srcHeight, offset);
            this.renderer.getTransform().setImageSource((ImageSource) mediaInfo);
        }
        renderer.setSource(source);
        Log.info(BatchTask.TAG, " yRotated:" + config.renderResultNeedReverse);
        List<org.b.i.c> filters = this.renderer.getAnimationEngine().getFilters();
        // The last filter in the animation engine's chain receives the reverse flag; the chain
        // must not be empty here.
        org.b.i.c virtualFilter = filters.get(filters.size() - 1);
        virtualFilter.a(config.renderResultNeedReverse);
        // When that last filter is an org.b.i.b.c, the scene's reverseResult is also set.
        if (virtualFilter instanceof org.b.i.b.c) {
            this.renderer.getScene().reverseResult = config.renderResultNeedReverse;
        }
        // The same offsets are applied again per frame in filter.
        int x = task.getOffsetX();
        int y = task.getOffsetY();
        this.renderer.getAnimationEngine().setOffsetX(x);
        this.renderer.getAnimationEngine().setOffsetY(y);
        context.getGL();
        this.renderer.drawFrame();
        // Cull face and depth test are turned off after drawing, so later drawing in this context
        // runs without them.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Returns 0 on every path; failures can only surface as exceptions.
        return 0;
    }

    @Override
    public final void deInit(BatchTask batchTask, BatchPipelineInfo config) {
        // The null check makes a repeated deInit, or one without init, do nothing.
        if (renderer != null) {
            purpleFilter = null;
            renderer.onPause();
            renderer.onDestroy();
            renderer.setSurfaceTexture(null);
            renderer = null;
        }
    }

    @Override
    public final int filter(BatchTask batchTask, BatchPipelineInfo config, BatchData data) {
        // The task comes from the frame data, not from the batchTask argument.
        ExportBatchTask task = (ExportBatchTask) data.task;
        ExportRequest request = task.request;
        DataSource mediaInfo = task.getMediaInfo();
        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // The output size is reapplied on every frame from the request.
        renderer.onSurfaceChanged((GL10) context.getGL(), task.request.getWidth(), task.request.getHeight());
        renderer.getSceneRoot().setSequence(request.getSequence());
        StickerModel sticker = null;
        StickerManager stickerManager = renderer.getScene().getState();
        // Existing stickers are removed through a task queued on the renderer rather than removed
        // immediately.
        stickerManager.renderer.queueTask(new RemoveStickersTask(stickerManager));
        String rendererId = renderer.getRenderer();
        StickerInfo stickerInfo = request.getStickerInfo();
        // A null sticker info means no sticker. Image formats get a planar sticker, others a
        // spherical one with a center. A file is used only when resId is -1 and the file is set;
        // otherwise the resource id is used.
        if (stickerInfo == null) {
            sticker = null;
        } else if (FormatCodes.isImageFormat(request.getExportType())) {
            if (stickerInfo.resId == -1 && stickerInfo.file != null) {
                task.getContext();
                sticker = StickerFactory.createPlanarStickerFromFile(rendererId, stickerInfo.file, stickerInfo.angle, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
            } else {
                sticker = StickerFactory.createPlanarStickerFromResource(task.getContext(), rendererId, stickerInfo.resId, stickerInfo.angle, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
            }
        } else {
            if (stickerInfo.resId == -1 && stickerInfo.file != null) {
                task.getContext();
                sticker = StickerFactory.createSphericalStickerFromFile(rendererId, stickerInfo.file, stickerInfo.angle, stickerInfo.center, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
            } else {
                sticker = StickerFactory.createSphericalStickerFromResource(task.getContext(), rendererId, stickerInfo.resId, stickerInfo.angle, stickerInfo.center, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
            }
        }
        if (sticker != null) {
            renderer.getScene().getState().addSticker(sticker.getName(), sticker);
        }
        // The chain is rebuilt on every frame in a fixed order: camera, optional purple filter,
        // source-specific filter, then the request's filter.
        renderer.getAnimationEngine().clearFilters();
        renderer.getAnimationEngine().addFilter(renderer.getCamera());
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(request.getInput());
        // Missing extra data counts as false, so the purple filter is skipped.
        boolean purple = extraData != null && extraData.getExtraData().isRmPurple();
        if (purple) {
            renderer.getAnimationEngine().addFilter(purpleFilter);
        }
        DataSource dataSource = task.getMediaInfo();
        // Returns null when no filter applies to this source; that case adds nothing.
        ShaderFilter filter = SourceFilterFactory.create(task.getContext(), dataSource.getData().toString());
        if (filter != null) {
            renderer.getAnimationEngine().addFilter(new FilterAdapter(renderer, filter));
        }
        ShaderFilter shaderFilter = request.getFilterParam().createFilter(task.getContext());
        if (shaderFilter != null) {
            renderer.getAnimationEngine().addFilter(new FilterAdapter(renderer, shaderFilter));
        }
        a_2 prematrix = request.getPreMatrix();
        final long framePtsUs = data.framePtsUs;
        a_2 postmatrix = null;
        // For video, a new gyro decoder is built for each frame and queried at the frame's
        // timestamp. If it returns no matrix, the request's post matrix is used, as it is for
        // images.
        if (task.getMediaInfo().getType() == MediaType2.VIDEO) {
            float[] matrix = new GyroStabilizerDecoder(request.getInput()).getMatrix(framePtsUs, true);
            if (matrix != null) {
                postmatrix = ExportBatchTask.buildFlipMatrix(matrix);
                android.util.Log.i("xym", "matrix4:" + postmatrix + " framePtsUs:" + framePtsUs);
            } else {
                postmatrix = request.getPostMatrix();
            }
        } else {
            postmatrix = request.getPostMatrix();
        }
        // A null matrix leaves the scene's current rotation untouched rather than clearing it.
        if (prematrix != null) {
            renderer.getScene().setPreRotation(prematrix);
        }
        if (postmatrix != null) {
            renderer.getScene().setPostRotation(postmatrix);
        }
        // A fresh FOV provider is set on each frame.
        renderer.setFovProvider(task.createFovProvider());
        if (mediaInfo.isLoaded()) {
            renderer.getScene().updateModel(renderer, mediaInfo);
        }
        int x = task.getOffsetX();
        int y = task.getOffsetY();
        renderer.getAnimationEngine().setOffsetX(x);
        renderer.getAnimationEngine().setOffsetY(y);
        // The pipeline's input texture is drawn through flipMatrix, which flips it vertically.
        renderer.getPlaybackHolder().target.setTextureId(data.textureId);
        renderer.getPlaybackHolder().target.setTransformMatrix(flipMatrix);
        context.getGL();
        renderer.drawFrame();
        context.getGL();
        renderer.drawFrame();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }
}
