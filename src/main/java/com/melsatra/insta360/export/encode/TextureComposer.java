/*
 * Holds export settings as public fields and, acting as the RenderProvider for GpuTextureFilter,
 * builds a configured PanoRenderer from them. renderer chooses a field-of-view model and a
 * projection model from the format code in type, whether the media reports loaded metadata, the
 * output aspect and the gyro flag, then attaches an optional sticker and up to three engine
 * filters. width, height and targetSize answer the size and offset queries the filter makes after
 * renderer returns. The sticker model is built on the first renderer call and reused on later
 * ones.
 */
package com.melsatra.insta360.export.encode;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.android.gpuimage.filters.source.SourceFilterFactory;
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
 * The public fields must be set before renderer() is called. targetSize must be non-null before the
 * filter asks for offsets.
 */
public final class TextureComposer implements GpuTextureFilter.RenderProvider {

    /**
     * When non-empty, replaces the media source's path before the projection is chosen.
     */
    public String offset;
    public Context context;
    public ARCompose arCompose;
    public a_2 preMatrix = new a_2();
    public a_2 postMatrix = new a_2();
    public String input;
    public StickerInfo stickerInfo;
    public ShaderFilter filter;
    /**
     * Built on the first renderer call from stickerInfo and kept, so later renderers reuse a model
     * made with the first renderer's inner renderer even if stickerInfo changes.
     */
    private StickerModel extraFilter;
    public boolean fragmentFormat;
    public int bitrate;
    public ExportRegion targetSize;
    /**
     * A FormatCodes constant; it picks the image or video branch and, for video, the field-of-view
     * class.
     */
    public int type;
    public int width;
    public int height;
    /**
     * A custom field of view is used only when both fov and distance are positive; otherwise the
     * default constructor of the chosen class is used.
     */
    public double fov;
    public double distance;
    public int sequence;
    public int[] lock = new int[1];
    public boolean useHardwareEncoder = true;
    public boolean useHardwareDecoder = true;
    public boolean sphericalCropped = false;
    public int quality = 100;
    public String output;
    public GpuTextureFilter textureFilter;
    public boolean useSeamless = false;
    public float seekPosition = 0.5f;

    public TextureComposer(Context context, int type) {
        this.context = context;
        this.type = type;
        arCompose = new ARCompose(Looper.getMainLooper());
    }

    @Override
    public int getWidth2() {
        return width;
    }

    @Override
    public int getHeight2() {
        return height;
    }

    /**
     * The target position is negated, so targetSize.x of 320 gives an offset of -320.
     */
    @Override
    public int getOffsetX() {
        return -targetSize.x;
    }

    @Override
    public int getOffsetY() {
        return -targetSize.y;
    }

    @Override
    public PanoRenderer renderer(DataSource mediaInfo, boolean gyroApply) {

        PanoRenderer render = new PanoRenderer(context);

        render.getTransform().seamless = useSeamless;

        ProjectionModel pm;
        FovBase fov;

        // Done before any isLoaded check, so the projection choice below sees the overridden path.
        if (!TextUtils.isEmpty(offset))
            mediaInfo.setPath(offset);

        if (!FormatCodes.isImageFormat(type)) {

            // PANO_PREVIEW and VIDEO_T1 get FovWide, VIDEO_TEXTURE_T3 and VIDEO_T2 get
            // FovTelephoto, and any other video code such as VIDEO_TEXTURE_HQ gets FovStandard.
            if (type == FormatCodes.PANO_PREVIEW || type == FormatCodes.VIDEO_T1) {

                fov = this.fov > 0 && this.distance > 0 ? new FovWide(this.fov, this.distance) : new FovWide();

            } else if (type == FormatCodes.VIDEO_TEXTURE_T3 || type == FormatCodes.VIDEO_T2) {

                fov = this.fov > 0 && this.distance > 0 ? new FovTelephoto(this.fov, this.distance) : new FovTelephoto();

            } else {

                fov = this.fov > 0 && this.distance > 0 ? new FovStandard(this.fov, this.distance) : new FovStandard();

            }

            // Loaded metadata selects MetadataSphere, otherwise SphereProjection; both carry the
            // pre and post matrices.
            if (mediaInfo.isLoaded()) {
                pm = new MetadataSphere(render.getRenderer());
                pm.setPreRotation(preMatrix);
                pm.setPostRotation(postMatrix);
            } else {
                pm = new SphereProjection(render.getRenderer());
                pm.setPreRotation(preMatrix);
                pm.setPostRotation(postMatrix);
            }
        } else {

            // Images always use the default FovStandard, ignoring the fov and distance fields.
            fov = new FovStandard();

            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType());

            if (mediaInfo.isLoaded()) {
                // Test order matters: a square output takes StitchParallaxShape before the stereo
                // comment is checked, and neither of these first two shapes gets the pre or post
                // matrices. Otherwise gyroApply chooses StitchPlaneProjection over
                // DualUvPlaneProjection.
                if (width == height) {
                    pm = new StitchParallaxShape(render.getRenderer(), (byte) 0);
                } else if (metadata.getComment() != null && metadata.getComment().equals("stereo")) {
                    pm = new StitchPlaneShape(render.getRenderer());
                } else if (gyroApply) {
                    pm = new StitchPlaneProjection(render.getRenderer(), (byte) 0);
                    pm.setPreRotation(preMatrix);
                    pm.setPostRotation(postMatrix);
                } else {
                    pm = new DualUvPlaneProjection(render.getRenderer(), (byte) 0);
                    pm.setPreRotation(preMatrix);
                    pm.setPostRotation(postMatrix);
                }
            } else {

                // Unloaded images go on a flat plane 4 units tall whose width is 4 divided by the
                // metadata aspect; metadata of 2000x1000 gives 4 / 2 = 2.
                float textureHeight = 4;

                float textureWidth = textureHeight / ((float)metadata.getWidth() * 1.0f / (float)metadata.getHeight());
                float outputRatio = width * 1.0f / height;
                float textureRatio = metadata.getWidth() * 1.0f / metadata.getHeight();

                pm = new PlanarImageShape(render.getRenderer(), textureWidth);
                pm.setPreRotation(preMatrix);
                pm.setPostRotation(postMatrix);

                // Exact float comparison, and only the two spherical projections get an offset.
                // With a 1920x1080 output (ratio about 1.778), top-bottom gives -(4 - 4/1.778)/2 =
                // -0.875, and left-right with a texture ratio of 2 gives -(2 - 1.778) = about
                // -0.222.
                if (outputRatio != textureRatio) {
                    if (mediaInfo.getProjection() == ProjectionType.SPHERICAL_TOP_BOTTOM) {
                        pm.setVerticalOffset(- (textureHeight - textureHeight / outputRatio) / 2);
                    } else if (mediaInfo.getProjection() == ProjectionType.SPHERICAL_LEFT_RIGHT) {
                        pm.setHorizontalOffset(- (textureRatio - outputRatio * 1.0f));
                    }
                }
            }
        }

        // A file sticker is used when resId is -1 and file is set, otherwise the resource id;
        // image formats get a planar sticker and video a spherical one placed at
        // stickerInfo.center.
        if (extraFilter == null) {

            if (stickerInfo != null) {

                if (FormatCodes.isImageFormat(type)) {

                    if (stickerInfo.resId == -1 && stickerInfo.file != null)
                        extraFilter = StickerFactory.createPlanarStickerFromFile(render.getRenderer(), stickerInfo.file, stickerInfo.angle, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
                    else
                        extraFilter = StickerFactory.createPlanarStickerFromResource(context, render.getRenderer(), stickerInfo.resId, stickerInfo.angle, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);

                }else {

                    if (stickerInfo.resId == -1 && stickerInfo.file != null)
                        extraFilter = StickerFactory.createSphericalStickerFromFile(render.getRenderer(), stickerInfo.file, stickerInfo.angle, stickerInfo.center, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);
                    else
                        extraFilter = StickerFactory.createSphericalStickerFromResource(context, render.getRenderer(), stickerInfo.resId, stickerInfo.angle, stickerInfo.center, stickerInfo.rotation, stickerInfo.alpha, stickerInfo.logoMode);

                }
            }
        }

        if (extraFilter != null) {
            // Registered under its own name in the projection state before initialize.
            pm.getState().addSticker(extraFilter.getName(), extraFilter);
        }

        // Engine filters are added only after initialize, in a fixed order: the org.b.i.b.d filter
        // when the extra data's isRmPurple is true, the lookup filter for the source, then the
        // caller's filter. That order decides which one ends up last in the engine's list, the
        // entry GpuTextureFilter.init hands the flip flag to.
        render.initialize(fov, null, pm, new FullLayout());

        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mediaInfo.getData().toString());

        if (data != null && data.getExtraData().isRmPurple())
            render.getAnimationEngine().addFilter(new org.b.i.b.d(render.getRenderer()));

        // The lookup filter is keyed by the media data string and is skipped when the factory
        // returns null.
        ShaderFilter lookupFilter = SourceFilterFactory.create(context, mediaInfo.getData().toString());
        if (lookupFilter != null) {
            FilterAdapter filterAdapter = new FilterAdapter(render, lookupFilter);
            render.getAnimationEngine().addFilter(filterAdapter);
        }

        if (filter != null) {
            FilterAdapter filterAdapter = new FilterAdapter(render, filter);
            render.getAnimationEngine().addFilter(filterAdapter);
        }

        render.getSceneRoot().setSequence(sequence);

        return render;
    }
}
