package com.melsatra.insta360.export.encode;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.a.b.t;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ProjectionType;
import com.melsatra.insta360.arutils.utils.ExportRegion;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.insta360.sdk.render.pano.PanoRenderer;
import com.melsatra.insta360.sdk.render.filter.FilterAdapter;
import com.melsatra.insta360.sdk.render.fov.FovBase;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovTelephoto;
import com.melsatra.insta360.sdk.render.fov.FovWide;
import com.melsatra.insta360.sdk.render.layout.FullLayout;
import com.melsatra.insta360.sdk.render.projection.DualUvPlaneProjection;
import com.melsatra.insta360.sdk.render.projection.MetadataSphere;
import com.melsatra.insta360.sdk.render.projection.PlanarImageShape;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;
import com.melsatra.insta360.sdk.render.projection.SphereProjection;
import com.melsatra.insta360.sdk.render.projection.StitchParallaxShape;
import com.melsatra.insta360.sdk.render.projection.StitchPlaneProjection;
import com.melsatra.insta360.sdk.render.projection.StitchPlaneShape;
import com.melsatra.insta360.sdk.render.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.sticker.StickerModel;

import org.b.h.a_2;

/**
 * The public fields must be set before renderer() is called. offset must be non-null before the
 * filter asks for offsets.
 */
public final class ExportRenderProvider implements GpuTextureFilter.RenderProvider {

    public String mediaKey;
    public Context context;
    public ARCompose compose;
    public a_2 rotation = new a_2();
    public a_2 projection = new a_2();
    public String path;
    public StickerInfo effectConfig;
    public com.melsatra.android.gpuimage.c gpuFilter;
    private StickerModel extraFilter;
    public boolean debugMode;
    public int flags;
    public ExportRegion offset;
    public int format;
    public int width;
    public int height;
    public double targetWidth;
    public double targetHeight;
    public int quality;
    public int[] textureId = new int[1];
    public boolean smooth = true;
    public boolean clamp = true;
    public boolean mirror = false;
    public int maxSize = 100;
    public String label;
    public GpuTextureFilter filter;
    public boolean keepAlive = false;
    public float blendRatio = 0.5f;

    public ExportRenderProvider(Context context, int format) {
        this.context = context;
        this.format = format;
        compose = new ARCompose(Looper.getMainLooper());
    }

    @Override
    public int getWidth2() {
        return width;
    }

    @Override
    public int getHeight2() {
        return height;
    }

    @Override
    public int getOffsetX() {
        // Offsets are negated here; GpuTextureFilter passes them straight to the renderer.
        return -offset.a;
    }

    @Override
    public int getOffsetY() {
        return -offset.b;
    }

    @Override
    public PanoRenderer renderer(DataSource mediaInfo, boolean gyroApply) {

        PanoRenderer render = new PanoRenderer(context);

        render.n().i_2 = keepAlive;

        ProjectionModel pm;
        FovBase fov;

        // A non-empty mediaKey overwrites the path on the caller's DataSource before the
        // projection is chosen.
        if (!TextUtils.isEmpty(mediaKey))
            mediaInfo.setPath(mediaKey);

        // Videos, PANO_PREVIEW and VIDEO_TEXTURE_T3 take the sphere branch; JPG_IMAGE and GIF take
        // the image branch.
        if (!FormatCodes.isImageFormat(format)) {

            if (format == FormatCodes.PANO_PREVIEW || format == FormatCodes.VIDEO_T1) {

                // The target size is used only when both sides are positive; otherwise the FOV
                // keeps its defaults.
                fov = targetWidth > 0 && targetHeight > 0 ? new FovWide(targetWidth, targetHeight) : new FovWide();

            } else if (format == FormatCodes.VIDEO_TEXTURE_T3 || format == FormatCodes.VIDEO_T2) {

                fov = targetWidth > 0 && targetHeight > 0 ? new FovTelephoto(targetWidth, targetHeight) : new FovTelephoto();

            } else {

                // VIDEO_TEXTURE_HQ and any unknown code get the standard FOV.
                fov = targetWidth > 0 && targetHeight > 0 ? new FovStandard(targetWidth, targetHeight) : new FovStandard();

            }

            // Loaded media uses MetadataSphere, otherwise a plain sphere. Both take the rotation
            // and projection matrices.
            if (mediaInfo.isLoaded()) {
                pm = new MetadataSphere(render.A());
                pm.a(rotation);
                pm.b(projection);
            } else {
                pm = new SphereProjection(render.A());
                pm.a(rotation);
                pm.b(projection);
            }
        } else {

            fov = new FovStandard();

            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType());

            if (mediaInfo.isLoaded()) {
                // The first match wins: square output, then a "stereo" comment, then gyro, then
                // dual UV. Only the last two receive the rotation and projection matrices.
                if (width == height) {
                    pm = new StitchParallaxShape(render.A());
                } else if (metadata.getComment() != null && metadata.getComment().equals("stereo")) {
                    pm = new StitchPlaneShape(render.A());
                } else if (gyroApply) {
                    pm = new StitchPlaneProjection(render.A());
                    pm.a(rotation);
                    pm.b(projection);
                } else {
                    pm = new DualUvPlaneProjection(render.A());
                    pm.a(rotation);
                    pm.b(projection);
                }
            } else {

                // Height is fixed at 4 and width follows from the image. For a 4000x2000 image
                // rendered at 1920x1080, textureWidth is 2, textureRatio is 2, and outputRatio is
                // about 1.778.
                float textureHeight = 4;

                float textureWidth = textureHeight / ((float)metadata.getWidth() * 1.0f / (float)metadata.getHeight());
                float outputRatio = width * 1.0f / height;
                float textureRatio = metadata.getWidth() * 1.0f / metadata.getHeight();

                pm = new PlanarImageShape(render.A(), textureWidth);
                pm.a(rotation);
                pm.b(projection);

                // The float comparison is exact. With the numbers above, top-bottom is shifted by
                // -(4 - 2.25)/2 = -0.875 and left-right by -(2 - 1.778), about -0.222. Other
                // projections get no shift.
                if (outputRatio != textureRatio) {
                    if (mediaInfo.getProjection() == ProjectionType.SPHERICAL_TOP_BOTTOM) {
                        pm.b( - (textureHeight - textureHeight / outputRatio) / 2);
                    } else if (mediaInfo.getProjection() == ProjectionType.SPHERICAL_LEFT_RIGHT) {
                        pm.a(- (textureRatio - outputRatio * 1.0f));
                    }
                }
            }
        }

        // The sticker is built on the first call that has an effectConfig, then reused on later
        // calls even if effectConfig changes.
        if (extraFilter == null) {

            if (effectConfig != null) {

                if (FormatCodes.isImageFormat(format)) {

                    // A sticker file is used only when resId is -1 and a file is set; otherwise
                    // the resource id is used.
                    if (effectConfig.resId == -1 && effectConfig.file != null)
                        extraFilter = StickerFactory.createPlanarSticker(render.A(), effectConfig.file, effectConfig.angle, effectConfig.rotation, effectConfig.alpha, effectConfig.logoMode);
                    else
                        extraFilter = StickerFactory.createPlanarSticker(context, render.A(), effectConfig.resId, effectConfig.angle, effectConfig.rotation, effectConfig.alpha, effectConfig.logoMode);

                }else {

                    if (effectConfig.resId == -1 && effectConfig.file != null)
                        extraFilter = StickerFactory.createSphereSticker(render.A(), effectConfig.file, effectConfig.angle, effectConfig.center, effectConfig.rotation, effectConfig.alpha, effectConfig.logoMode);
                    else
                        extraFilter = StickerFactory.createSphereSticker(context, render.A(), effectConfig.resId, effectConfig.angle, effectConfig.center, effectConfig.rotation, effectConfig.alpha, effectConfig.logoMode);

                }
            }
        }

        if (extraFilter != null) {
            // The sticker is attached to the projection model before it is handed to the renderer.
            pm.c().a(extraFilter.d_(), extraFilter);
        }

        render.a(fov, null, pm, new FullLayout());

        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mediaInfo.getData().toString());

        // Filters are added in this order: the extra-data filter when isRmPurple is set, then the
        // lookup filter, then gpuFilter.
        if (data != null && data.getExtraData().isRmPurple())
            render.g().a(new org.b.i.b.d(render.A()));

        com.melsatra.android.gpuimage.c lookupFilter = t.a(context, mediaInfo.getData().toString());
        // A null lookup filter for this path is skipped.
        if (lookupFilter != null) {
            FilterAdapter filterAdapter = new FilterAdapter(render, lookupFilter);
            render.g().a(filterAdapter);
        }

        if (gpuFilter != null) {
            FilterAdapter filterAdapter = new FilterAdapter(render, gpuFilter);
            render.g().a(filterAdapter);
        }

        render.d().b(quality);

        return render;
    }
}
