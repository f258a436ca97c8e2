/*
 * Runs one local export through an ARCompose pipeline owned by a TextureComposer. run() copies the
 * request settings onto the composer, validates them, sets encoder and muxer options for an image
 * or video output, opens the pipeline and then blocks on a semaphore. The listener callbacks or
 * cancel() broadcast the outcome through the base class and release that semaphore. Cancellation
 * is cooperative: the cancelled flag is checked between steps and turns into a TaskException, and
 * the finally block removes the request id from the shared task map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.ProjectionType;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifGpsCopier;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.encode.GpuTextureFilter;
import com.melsatra.insta360.export.encode.TextureComposer;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

final class LocalExportTask extends ExportTask2 implements ARCompose.OnCompleteListener,
        ARCompose.OnErrorListener, ARCompose.OnOutputFileUpdateListener, ARCompose.OnProgressListener {

    /**
     * Set by cancel() and read only at the checkCancelled() points in run().
     */
    private boolean cancelled;
    private ExportRequest request;
    /**
     * Starts with no permits; run() waits on it after open() until onComplete, onError or cancel
     * adds one.
     */
    private Semaphore done = new Semaphore(0);
    /**
     * Null before run() creates it and after releaseComposer(); callbacks and cancel() may see
     * either state.
     */
    private TextureComposer composer;
    /**
     * Shared map of running tasks keyed by request id; this task removes its own entry when run()
     * ends.
     */
    private Map taskMap;

    public LocalExportTask(Context context, Map taskMap, ExportRequest request) {
        this.request = request;
        this.context = context;
        this.taskMap = taskMap;
        Log.info("xym", "ExportTask init:" + this.request.toString());
    }

    @Override
    public final void onComplete() {
        Log.info("xym", "onComplete : " + request.getId());
        // The pipeline is freed before the metadata step; this does nothing if cancel() already
        // released it.
        releaseComposer();
        try {
            // Metadata is copied only when both files exist and both are recognised as images;
            // other outputs finish without it.
            if (new File(request.getInput()).exists() && new File(request.getOutput()).exists()) {
                DataSource inputSource = SourceFactory.create(request.getInput(), null);
                DataSource outputSource = SourceFactory.create(request.getOutput(), null);
                if (inputSource != null && outputSource != null && inputSource.getType() == MediaType2.IMAGE && outputSource.getType() == MediaType2.IMAGE) {
                    ExifGpsCopier.copyExifGps(request.getInput(), request.getOutput());
                    ExtraDataOperator.Data inputData = ExtraDataOperator.getInstace().getData(request.getInput());
                    ExtraDataOperator.Data outputData = ExtraDataOperator.getInstace().getData(request.getOutput());
                    // The output's extra data is marked as stitched and takes its identity,
                    // capture and camera fields from the input, with the export time set to now.
                    outputData.setFileType("stitch");
                    outputData.setVersion(inputData.getVersion());
                    outputData.getInfo().setSerialNumber(inputData.getInfo().getSerialNumber());
                    outputData.getInfo().setCreationTime(inputData.getInfo().getCreationTime());
                    outputData.getInfo().setGps(inputData.getInfo().getGps());
                    outputData.getInfo().setIp(inputData.getInfo().getIp());
                    outputData.getInfo().setExportTime(System.currentTimeMillis());
                    outputData.getInfo().setCameraType(inputData.getInfo().getCameraType());
                    outputData.getInfo().setFirmwareVersion(inputData.getInfo().getFirmwareVersion());
                    ExtraDataOperator.getInstace().save(request.getOutput());
                }
            }
        } catch (Throwable e) {
            Log.error("error", "e:" + e);
        }
        // Sent after the metadata step; an earlier cancel or error suppresses it through
        // terminated.
        sendFinish(request.getId());
        // Wakes run() from done.acquire().
        done.release();
    }

    @Override
    public final void onOutputFileUpdate() {
        File file = new File(request.getOutput());
        if (file.exists()) {
            sendSizeChanged(request.getId(), request.getOutput(), file.length());
        }
    }

    @Override
    public final void onError(int errorCode) {
        Log.info("xym", "onError : " + request.getId());
        // Same order as onComplete: free the pipeline, report, then release run().
        releaseComposer();
        sendError(request.getId(), errorCode);
        done.release();
    }

    @Override
    public final void onProgress(int progress) {
        // The integer progress is widened to float unchanged, on whatever scale ARCompose reports.
        sendProgress(request.getId(), (float) progress);
    }

    @Override
    public final void cancel() {
        Log.info("xym", "cancel : " + request.getId());
        // Set before releasing, so a run() still configuring stops at its next checkCancelled().
        cancelled = true;
        releaseComposer();
        // run() also calls cancel() on ExportException, so a validation failure is reported as a
        // cancel, not an error.
        sendCancel(request.getId());
        // If run() has not reached acquire yet, the leftover permit makes that acquire return at
        // once.
        done.release();
    }

    private void releaseComposer() {
        if (this.composer != null) {
            Log.info("ExportTask", "realese arcompose:" + request.getId());
            TextureComposer composer = this.composer;
            // run() holds the same lock while opening, so a release cannot interleave with
            // pipeline setup.
            synchronized (composer.lock) {
                if (composer.arCompose != null) {
                    Log.info("ARTextureComposer", "realese arcompose");
                    composer.arCompose.release();
                    composer.arCompose = null;
                }
                if (composer.textureFilter != null) {
                    composer.textureFilter.deInit();
                    composer.textureFilter = null;
                }
                composer.context = null;
            }
            // Clearing the field makes later calls, such as cancel after a callback, do nothing.
            this.composer = null;
        }
    }

    private void checkCancelled() throws TaskException {
        if (cancelled) {
            throw new TaskException("cancel task!!!");
        }
    }

    @Override
    public final void run() {
        super.run();
        try {
            Log.info("ExportTask", "run begin:" + request.getId() + " threadId:" + Thread.currentThread().getId());
            checkCancelled();
            // Registers the request's AR metadata and extra data for the input path before a
            // composer is created.
            ARMetadataRetriever.getInstance().updateARMetadata(request.getInput(), request.getMetadata());
            ExtraDataOperator.getInstace().updateData(request.getInput(), request.getData());
            checkCancelled();
            // The composer's arCompose may be null; the listener checks below allow that until the
            // open block rejects it.
            this.composer = new TextureComposer(context, request.getExportType());
            checkCancelled();
            TextureComposer composer = this.composer;
            int exportType = request.getExportType();
            // Zero width or height passes; only empty paths or negative sizes are rejected.
            if (TextUtils.isEmpty(request.getInput()) || TextUtils.isEmpty(request.getOutput()) || request.getWidth() < 0 || request.getHeight() < 0) {
                android.util.Log.e("ExportTask",
                        "input output width height error!! width:" + request.getWidth() + " height:" + request.getHeight() + " input:"
                        + request.getInput() + " output:" + request.getOutput());
                throw new ExportException("input output width height error!!");
            }
            if (FormatCodes.isVideoFormat(exportType)) {
                // Video needs a positive bitrate, so a video request with bitrate 0 ends as a
                // cancel; images use quality instead.
                if (request.getBitrate() <= 0) {
                    android.util.Log.e("ExportTask", "bitrate has not set!!!");
                    throw new ExportException("bitrate has not set!!!");
                }
                composer.bitrate = request.getBitrate();
            } else {
                composer.quality = request.quality;
            }
            composer.seekPosition = request.seekPosition;
            if (composer.arCompose != null) {
                composer.arCompose.setOnErrorListener(this);
            }
            if (composer.arCompose != null) {
                composer.arCompose.setOnProgressListener(this);
            }
            if (composer.arCompose != null) {
                composer.arCompose.setOnCompleteListener(this);
            }
            if (composer.arCompose != null) {
                composer.arCompose.setOutputFileUpdateListener(this);
            }
            composer.input = request.getInput();
            composer.output = request.getOutput();
            composer.height = request.getHeight();
            composer.width = request.getWidth();
            composer.targetSize = request.getCropRect();
            composer.useHardwareEncoder = request.useHardwareEncoder;
            composer.useHardwareDecoder = request.useHardwareDecoder;
            // Zero means unset and leaves the composer's own sequence.
            if (request.getSequence() != 0) {
                composer.sequence = request.getSequence();
            }
            composer.stickerInfo = request.getStickerInfo();
            // getFilterParam() must be non-null; a null filter leaves composer.filter unchanged.
            ShaderFilter filter = request.getFilterParam().createFilter(context);
            if (filter != null) {
                composer.filter = filter;
            }
            // Same pattern below: only values that are set (non-null, non-empty or positive)
            // override the composer's fields.
            if (request.getPreMatrix() != null) {
                composer.preMatrix = request.getPreMatrix();
            }
            if (request.getPostMatrix() != null) {
                composer.postMatrix = request.getPostMatrix();
            }
            if (!TextUtils.isEmpty(request.offset)) {
                composer.offset = request.offset;
            }
            if (request.fov > 0.0) {
                composer.fov = request.fov;
            }
            if (request.distance > 0.0) {
                composer.distance = request.distance;
            }
            composer.fragmentFormat = request.isFragmentFormat();
            composer.useSeamless = request.isUseSeamless();
            composer.sphericalCropped = request.isSphericalCropped();
            checkCancelled();
            File file = new File(request.getOutput());
            // A previous file at the output path is removed first, so reported sizes come only
            // from this export.
            if (file.exists()) {
                file.delete();
            }
            checkCancelled();
            TextureComposer openingComposer = this.composer;
            // Setup holds composer.lock, so a concurrent cancel() cannot release the ARCompose
            // midway.
            synchronized (openingComposer.lock) {
                // A type of 0 fails this check just as a missing path does.
                if (openingComposer.input == null || openingComposer.output == null || openingComposer.type == 0) {
                    throw new ExportException("compose input or output has null value!!");
                }
                if (openingComposer.arCompose == null || openingComposer.context == null) {
                    android.util.Log.e("ARTextureComposer", "mARCompose or mContext is null!!");
                    throw new ExportException("arCompose is null or context is null !!");
                }
                // source supplies only the path override, stereo flag and projection below, and
                // SourceFactory must return non-null here.
                DataSource source = SourceFactory.create(openingComposer.input, null);
                if (!TextUtils.isEmpty(openingComposer.offset)) {
                    source.setPath(openingComposer.offset);
                }
                openingComposer.arCompose.setDataSource(openingComposer.input, null);
                // The texture filter receives the composer object that holds the settings copied
                // above.
                openingComposer.textureFilter = new GpuTextureFilter(openingComposer.input, openingComposer);
                openingComposer.arCompose.setTextureFilter(openingComposer.textureFilter, true);
                if (!FormatCodes.isVideoFormat(openingComposer.type)) {
                    // image export: single jpeg frame
                    openingComposer.arCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetWidth=%d",
                            openingComposer.targetSize.getWidth()));
                    // Images go through the mjpeg codec into an image2 muxer with a thumbnail;
                    // quality sets the JPEG level, 100 by default.
                    ARCompose arCompose = openingComposer.arCompose;
                    int targetHeight = openingComposer.targetSize.getHeight();
                    arCompose.setOption("ARCompose:GenerateThumbnail=1");
                    arCompose.setOption("FFMuxer:OutputFormat=image2");
                    arCompose.setOption("FFEncoder:VideoCodec=mjpeg");
                    arCompose.setOption("FFEncoder:VideoBitrate=5000000");
                    arCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetHeight=%d", targetHeight));
                    openingComposer.arCompose.setOption("FFEncoder:JpegTurboEncodingQuality=" + openingComposer.quality);
                    android.util.Log.i("xym", "export image quality:" + openingComposer.quality);
                } else {
                    if (openingComposer.bitrate == 0) {
                        throw new ExportException("compose bitrate is zero !!");
                    }
                    openingComposer.arCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetWidth=%d",
                            openingComposer.targetSize.getWidth()));
                    ARCompose arCompose = openingComposer.arCompose;
                    int targetHeight = openingComposer.targetSize.getHeight();
                    int bitrate = openingComposer.bitrate;
                    boolean useHardwareEncoder = openingComposer.useHardwareEncoder;
                    boolean useHardwareDecoder = openingComposer.useHardwareDecoder;
                    if (!openingComposer.fragmentFormat) {
                        arCompose.setOption("FFMuxer:OutputFormat=mp4");
                    } else {
                        arCompose.setOption("FFMuxer:OutputFormat=fragmented_mp4");
                    }
                    arCompose.setOption("FFEncoder:VideoCodec=h264");
                    arCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetHeight=%d", targetHeight));
                    arCompose.setOption(String.format(Locale.getDefault(), "FFEncoder:VideoBitrate=%d", bitrate));
                    // true maps to 0 and false to 1, so useHardwareDecoder=false gives
                    // DisableHardwareDecoder=1.
                    arCompose.setOption("ARCompose:DisableHardwareEncoder=" + (useHardwareEncoder ? 0 : 1));
                    arCompose.setOption("ARCompose:DisableHardwareDecoder=" + (!useHardwareDecoder ? 1 : 0));
                }
                // Locale.US keeps a decimal point, so 0.5 becomes SeekPos=0.500000 whatever the
                // device locale.
                openingComposer.arCompose.setOption(String.format(Locale.US, "ARCompose:SeekPos=%f", openingComposer.seekPosition));
                boolean stereo = source.isStereo();
                // spherical metadata is only written when the output keeps the target size
                if (openingComposer.width == openingComposer.targetSize.getWidth() && openingComposer.height == openingComposer.targetSize.getHeight()) {
                    // For stereo input, a 1:1 output such as 3840x3840 is tagged top-bottom and a
                    // 2:1 output such as 3840x1920 is tagged mono; other shapes get no tag.
                    if (stereo && FormatCodes.isSpherical(openingComposer.type)) {
                        if (openingComposer.width == openingComposer.height) {
                            openingComposer.arCompose.setOption("FFMuxer:SphericalType=top-bottom");
                        } else if (openingComposer.width == openingComposer.height * 2) {
                            openingComposer.arCompose.setOption("FFMuxer:SphericalType=mono");
                        }
                    } else if (!stereo && source.getProjection() != ProjectionType.NORMAL
                            && FormatCodes.isSpherical(openingComposer.type) && openingComposer.width == openingComposer.height * 2) {
                        // Mono input with a non-normal projection is tagged mono only for a 2:1
                        // output.
                        openingComposer.arCompose.setOption("FFMuxer:SphericalType=mono");
                    }
                } else if (openingComposer.sphericalCropped) {
                    // When the output size differs from the target, only a spherically cropped
                    // request is tagged.
                    openingComposer.arCompose.setOption("FFMuxer:SphericalType=mono");
                }
                openingComposer.arCompose.setOutput(openingComposer.output);
                // open() starts the export; results arrive later through the listeners registered
                // above.
                openingComposer.arCompose.open();
            }
            // Catches a cancel that arrived during setup before the wait begins.
            checkCancelled();
            try {
                // Blocks until a callback or cancel() adds a permit; an interrupt just ends the
                // wait.
                done.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (TaskException e) {
            Log.error("ExportTask", "error:" + e.getMessage());
            releaseComposer();
        } catch (ExportException e) {
            // Reuses cancel() to free the pipeline, send the cancel broadcast and release the
            // semaphore.
            cancel();
        } finally {
            Log.info("ExportTask", "run end:" + request.getId());
            // Runs whatever the outcome, so the id always leaves the task map.
            taskMap.remove(request.getId());
        }
    }

}
