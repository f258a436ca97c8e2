/*
 * Holds the serializable settings for one export job: output format, encoder quality and hardware
 * choices, view parameters and a seek position, on top of the inherited task fields.
 * LocalExportTask reads these package-private fields directly when it configures its composer.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.export.format.FormatCodes;

import java.io.Serializable;

public final class ExportRequest extends ExportTask implements Serializable {

    String offset;
    /**
     * JPEG quality passed to the encoder for image exports; video formats use the bitrate instead.
     */
    int quality = 100;
    double fov;
    double distance;
    boolean useHardwareEncoder = true;
    boolean useHardwareDecoder = true;
    public boolean batchProcesses;
    float angle;
    float offsetY;
    float radius;
    org.b.h.b initOrientation = null;
    /**
     * Passed on as ARCompose:SeekPos; the default 0.5 is written as 0.500000.
     */
    float seekPosition = 0.5f;

    public ExportRequest() {
        // exportType stays JPG_IMAGE until a caller sets another value.
        this.exportType = FormatCodes.JPG_IMAGE;
    }

    public final int getExportType() {
        return exportType;
    }

    /** a 2:1 output is an equirectangular panorama */
    public final boolean isPanorama() {
        // An exact integer check, so 3840x1920 is true and 3840x1921 is false.
        return width == height * 2;
    }

    @Override
    public final String toString() {
        return "Request{" + super.toString() + "mOffset='" + offset + '\'' + ", mType=" + exportType + ", mQuality=" + quality + ", mColor=" + sequence + ", mFov=" + fov + ", mDistance=" + distance + ", mUseHardwareEncoder=" + useHardwareEncoder + ", mUseHardwareDecoder=" + useHardwareDecoder + ", mBatchProcesses=" + batchProcesses + ", mAngle=" + angle + ", mOffsetY=" + offsetY + ", mRadius=" + radius + ", mInitOrientation=" + initOrientation + ", mSeekPosition=" + seekPosition + '}';
    }
}
