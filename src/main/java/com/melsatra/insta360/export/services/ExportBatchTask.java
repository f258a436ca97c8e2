/*
 * Adapts one ExportRequest to the batch compose engine's BatchTask. The constructor and onInit
 * push the request's metadata and extra data into the shared ARMetadataRetriever and
 * ExtraDataOperator caches, keyed by input path; onInit also sets the target size and format and
 * seeks. onIsCompatibleWithTask decides which tasks can share a batch, and onCreateNewImageFilter
 * and createFovProvider supply the rendering pieces for each task. onTaskComplete writes the
 * result bytes, tags panoramic output, copies EXIF GPS and extra data from input to output, and
 * broadcasts at most one FINISH, CANCEL or ERROR intent, guarded by the finished flag.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.ProjectionType;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifGpsCopier;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.insta360.sdk.render.fov.FovBase;
import com.melsatra.insta360.sdk.render.fov.FovProvider;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovTelephoto;
import com.melsatra.insta360.sdk.render.fov.FovWide;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.b.h.a_2;

final class ExportBatchTask extends BatchTask implements CancellableTask {
    /**
     * Shared map of running tasks keyed by request id. onTaskComplete removes this task's entry
     * and then drops the reference, so a second completion call skips the removal.
     */
    private Map tasks;
    ExportRequest request;
    private boolean running;
    /**
     * Set inside synchronized(this) once a result intent has gone out, so repeated onTaskComplete
     * calls broadcast nothing more.
     */
    protected boolean finished;
    /**
     * Held weakly so a queued task does not keep the Context alive; getContext() falls back to the
     * application Context once it is collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Null when the task was constructed with a null Context; in that case getContext returns null
     * once the weak reference has also been cleared.
     */
    private Context appContext;

    public ExportBatchTask(Context context, Map map, ExportRequest request) {
        super(request.getInput());
        this.request = request;
        this.tasks = map;
        this.contextRef = new WeakReference<Context>(context);
        this.appContext = context != null ? context.getApplicationContext() : null;
        // Seeds the shared per-path caches at construction; onInit writes the same values again
        // right before rendering.
        ARMetadataRetriever.getInstance().updateARMetadata(this.request.getInput(), this.request.getMetadata());
        ExtraDataOperator.getInstace().updateData(this.request.getInput(), this.request.getData());
        Log.info("xym", "BatchTaskImp init:" + this.request.toString());
    }

    @Override
    public final boolean onIsCompatibleWithTask(BatchTask task) {
        // Assumes every task offered here is an ExportBatchTask, since any other BatchTask makes
        // the cast throw ClassCastException. Two tasks match only when the export type, the loaded
        // state of the media info and the seamless setting all agree.
        ExportBatchTask other = (ExportBatchTask) task;
        ExportRequest otherRequest = other.request;
        DataSource otherMediaInfo = other.getMediaInfo();
        if (otherRequest.getExportType() == this.request.getExportType() && otherMediaInfo.isLoaded() == getMediaInfo().isLoaded() && otherRequest.isUseSeamless() == this.request.isUseSeamless()) {
            return true;
        }
        return false;
    }

    @Override
    public final void onTaskComplete(int errCode, byte[] bytes) {
        FileOutputStream fOut = null;
        Intent intent;
        // running is set in onInit and cleared here at the start of every completion, whatever the
        // error code.
        running = false;
        if (this.tasks != null) {
            this.tasks.remove(this.request.getId());
        }
        if (errCode == 0) {
            android.util.Log.i("Insta360", "task complete, result: " + errCode + ", out size: " + (bytes != null ? bytes.length : 0));
            // With null bytes nothing is written, and the steps below act on whatever file already
            // sits at the output path.
            if (bytes != null) {
                try {
                    fOut = new FileOutputStream(this.request.getOutput());
                    fOut.write(bytes);
                } catch (IOException e) {
                    android.util.Log.e("Insta360", "failed to save file, path: " + this.request.getOutput() + ": " + e);
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A write failure closes the stream and rethrows unchecked, so no result
                    // broadcast is sent, although the task map entry has already been removed.
                    throw new RuntimeException(e);
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            DataSource mediaInfo = getMediaInfo();
            boolean mediaInfoLoaded = mediaInfo.isLoaded();
            // Pano info is written in three cases. First, when the requested size differs from the
            // crop size and the request is a panorama. Second, for an unscaled image export of
            // loaded media, but only for square or 2:1 output such as 4000x2000. Third, for
            // unloaded images with a non-normal projection, only at 2:1.
            if (this.request.getWidth() != getSourceWidth() || this.request.getHeight() != getSourceHeight()) {
                if (this.request.isPanorama()) {
                    ImageUtils.writePanoInfo(this.request.getOutput());
                }
            } else if (mediaInfoLoaded && FormatCodes.isImageFormat(this.request.getExportType())) {
                if (this.request.getWidth() == this.request.getHeight()) {
                    ImageUtils.writePanoInfo(this.request.getOutput());
                } else if (this.request.getWidth() == this.request.getHeight() * 2) {
                    ImageUtils.writePanoInfo(this.request.getOutput());
                }
            } else if (!mediaInfoLoaded && mediaInfo.getProjection() != ProjectionType.NORMAL && FormatCodes.isImageFormat(this.request.getExportType()) && this.request.getWidth() == this.request.getHeight() * 2) {
                ImageUtils.writePanoInfo(this.request.getOutput());
            }
            // Metadata copying is best effort: any Throwable is logged and the result broadcast
            // below still goes out.
            try {
                File input = new File(this.request.getInput());
                File output = new File(this.request.getOutput());
                if (input.exists() && output.exists()) {
                    DataSource inputSource = SourceFactory.create(this.request.getInput(), null);
                    DataSource outputSource = SourceFactory.create(this.request.getOutput(), null);
                    if (!(inputSource == null || outputSource == null)) {
                        // Only image-to-image exports get GPS EXIF and extra data copied. The
                        // output's extra data is marked as a stitch file, takes the input's
                        // version, serial, creation time, GPS, IP, camera type and firmware plus a
                        // fresh export time, and is then saved to the output path.
                        if (inputSource.getType() == MediaType2.IMAGE && outputSource.getType() == MediaType2.IMAGE) {
                            ExifGpsCopier.copyExifGps(this.request.getInput(), this.request.getOutput());
                            ExtraDataOperator.Data inputEd = ExtraDataOperator.getInstace().getData(this.request.getInput());
                            ExtraDataOperator.Data outputEd = ExtraDataOperator.getInstace().getData(this.request.getOutput());
                            outputEd.setFileType("stitch");
                            outputEd.setVersion(inputEd.getVersion());
                            outputEd.getInfo().setSerialNumber(inputEd.getInfo().getSerialNumber());
                            outputEd.getInfo().setCreationTime(inputEd.getInfo().getCreationTime());
                            outputEd.getInfo().setGps(inputEd.getInfo().getGps());
                            outputEd.getInfo().setIp(inputEd.getInfo().getIp());
                            outputEd.getInfo().setExportTime(System.currentTimeMillis());
                            outputEd.getInfo().setCameraType(inputEd.getInfo().getCameraType());
                            outputEd.getInfo().setFirmwareVersion(inputEd.getInfo().getFirmwareVersion());
                            ExtraDataOperator.getInstace().save(this.request.getOutput());
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error("error", "e:" + e);
            }
            String requestId = this.request.getId();
            // Each branch broadcasts under the same lock and sets finished, so at most one of
            // FINISH, CANCEL or ERROR leaves per task; setPackage limits delivery to receivers in
            // this app's package.
            synchronized (this) {
                if (!this.finished) {
                    intent = new Intent();
                    intent.setAction("com.melsatra.insta360.export.FINISH");
                    intent.putExtra("id", requestId);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                    this.finished = true;
                }
            }
        } else if (errCode == -231) {
            String requestId = this.request.getId();
            synchronized (this) {
                if (!this.finished) {
                    intent = new Intent();
                    intent.setAction("com.melsatra.insta360.export.CANCEL");
                    intent.putExtra("id", requestId);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                    this.finished = true;
                }
            }
            android.util.Log.e("Insta360", "task cancel: " + errCode);
        } else {
            String requestId = this.request.getId();
            synchronized (this) {
                if (!this.finished) {
                    intent = new Intent();
                    intent.setAction("com.melsatra.insta360.export.ERROR");
                    intent.putExtra("id", requestId);
                    intent.putExtra("error", errCode);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                    this.finished = true;
                }
            }
            android.util.Log.e("Insta360", "task failed: " + errCode);
        }
        this.tasks = null;
    }

    @Override
    public final BatchImageFilter onCreateNewImageFilter() {
        return new ExportFilter();
    }

    @Override
    public final void cancel() {
        android.util.Log.e("error", "The batch task can't cancel for single");
    }

    @Override
    public final int onInit() {
        this.running = true;
        ARMetadataRetriever.getInstance().updateARMetadata(this.request.getInput(), this.request.getMetadata());
        ExtraDataOperator.getInstace().updateData(this.request.getInput(), this.request.getData());
        // The target size is the crop size rounded down to a multiple of 4; for example, 3842x1922
        // becomes 3840x1920.
        this.targetWidth = (getSourceWidth() / 4) * 4;
        this.targetHeight = (getSourceHeight() / 4) * 4;
        // Only an output path ending in png, compared case-insensitively, changes the format;
        // otherwise targetFormat keeps whatever value it already has.
        if (this.request.getOutput().toLowerCase().endsWith("png")) {
            this.targetFormat = "png";
        }
        android.util.Log.i("BatchTaskImp", "targetWidth:" + this.targetWidth + " targetHeight:" + this.targetHeight);
        // Seeks to the request's seekPosition before rendering; the method always returns 0.
        setPos(this.request.seekPosition);
        return 0;
    }

    /**
     * Null input returns a default-constructed a_2 instead of one built from values.
     */
    static a_2 buildFlipMatrix(float[] values) {
        if (values == null) {
            return new a_2();
        }
        a_2 matrix = new a_2(values);
        matrix.c();
        matrix.c(new a_2(new float[]{1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f}));
        return matrix;
    }

    private int getSourceWidth() {
        return this.request.getCropRect().getWidth();
    }

    private int getSourceHeight() {
        return this.request.getCropRect().getHeight();
    }

    /**
     * Offsets for placing the crop. X is the negated crop left edge. Y is the crop bottom minus
     * the requested height; for example, y=100 with crop height 2000 and output height 1000 gives
     * 1100.
     */
    public final int getOffsetX() {
        return -this.request.getCropRect().x;
    }

    public final int getOffsetY() {
        return this.request.getCropRect().y + this.request.getCropRect().getHeight() - this.request.getHeight();
    }

    /**
     * A new DataSource is created on every call. When the request has an offset it replaces the path of
     * the result.
     */
    public final DataSource getMediaInfo() {
        DataSource mediaInfo = SourceFactory.create(this.request.getInput(), null);
        if (this.request.offset != null) {
            mediaInfo.setPath(this.request.offset);
        }
        return mediaInfo;
    }

    public final Context getContext() {
        Context context = this.contextRef.get();
        return context != null ? context : this.appContext;
    }

    /**
     * Image formats always use FovStandard. For other formats the angles apply only when both are
     * positive; otherwise the no-argument constructor is used. Formats 108 to 110 take angleX as
     * the normal FOV and angleY as the normal distance, and return the request's initOrientation from
     * getViewMatrix whenever it is set.
     */
    public final FovProvider createFovProvider() {
        FovProvider fovProvider;
        // The request's fov and distance feed both angle arguments; they are final locals so the
        // anonymous FovBase below can capture them.
        final double angleX = this.request.fov;
        final double angleY = this.request.distance;
        if (FormatCodes.isImageFormat(this.request.getExportType())) {
            fovProvider = new FovStandard();
        } else {
            switch (this.request.getExportType()) {
                case FormatCodes.PANO_PREVIEW:
                case FormatCodes.VIDEO_T1:
                    // Zero, negative or NaN values fail the check and fall back to the provider's
                    // defaults; for example, fov 90 with distance 0 gives new FovWide().
                    if (!(angleX > 0.0d && angleY > 0.0d)) {
                        fovProvider = new FovWide();
                        break;
                    }
                    fovProvider = new FovWide(angleX, angleY, (byte) 0);
                    break;
                case FormatCodes.VIDEO_TEXTURE_T3:
                case FormatCodes.VIDEO_T2:
                    if (!(angleX > 0.0d && angleY > 0.0d)) {
                        fovProvider = new FovTelephoto();
                        break;
                    }
                    fovProvider = new FovTelephoto(angleX, angleY);
                    break;
                case 108:
                case 109:
                case 110:
                    fovProvider = new FovBase() {
                        @Override
                        protected final void initDefaults() {
                            this.mNormalFov = angleX;
                            this.mNormalDistance = angleY;
                        }

                        @Override
                        public final org.b.h.b getViewMatrix(org.b.h.b currentRotation) {
                            // initOrientation is read on every call, so a later change takes
                            // effect; when it is null, FovBase's own view matrix is used.
                            if (ExportBatchTask.this.request.initOrientation != null) {
                                return ExportBatchTask.this.request.initOrientation;
                            }
                            return super.getViewMatrix(currentRotation);
                        }
                    };
                    break;
                default:
                    if (!(angleX > 0.0d && angleY > 0.0d)) {
                        fovProvider = new FovStandard();
                        break;
                    }
                    fovProvider = new FovStandard(angleX, angleY);
                    break;
            }
        }
        return fovProvider;
    }
}
