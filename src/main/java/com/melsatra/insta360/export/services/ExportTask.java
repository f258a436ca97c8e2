/*
 * Abstract, serializable base for export jobs. It holds the request's paths, sizes, bitrate, crop,
 * rotation matrices, metadata, filter and sticker settings, and exposes id and notification data
 * through TaskInfo. generateId and prepareCrop derive the id and default crop from these fields.
 * prepareCrop needs metadata set when width or height is 0, and a readable inputPath for image
 * formats.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExportRegion;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Md5Utils;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.insta360.sdk.render.sticker.StickerInfo;

import java.io.Serializable;

public abstract class ExportTask implements TaskInfo, Serializable {
    protected String id;
    protected String inputPath;
    protected String outputPath;
    protected int bitrate;
    protected int width;
    protected int height;
    protected ExportRegion cropRect;
    protected int exportType;
    /**
     * Both matrices start as new instances, so the getters return non-null unless a setter stores
     * null.
     */
    protected org.b.h.a_2 postMatrix = new org.b.h.a_2();
    protected org.b.h.a_2 preMatrix = new org.b.h.a_2();
    protected ARMetadata metadata;
    protected ExtraDataOperator.Data extraData;
    protected boolean useSeamless;
    protected FilterParam filterParam = new FilterParam();
    protected StickerInfo stickerInfo;
    protected boolean isFragmentFormat;
    /**
     * Set only by prepareCrop, when the crop is narrowed for a top-bottom or left-right source.
     */
    protected boolean sphericalCropped;
    protected boolean isForegroundTask;
    protected String notificationTitle;
    protected String notificationContent;
    /**
     * Read by ExportFilter, which passes it to the scene root on each frame.
     */
    protected int sequence;

    /**
     * Hashes toString plus "_" and the current milliseconds to base 36. toString includes the
     * current id, which is null on the first call.
     */
    final void generateId() {
        new Md5Utils();
        id = Md5Utils.hashToBase36(toString() + "_" + System.currentTimeMillis());
    }

    // Defaults the crop region to the full frame; stereo images are cropped to one eye.
    final void prepareCrop() {
        // If either dimension is 0, both are replaced from the metadata.
        if (width == 0 || height == 0) {
            width = metadata.getWidth();
            height = metadata.getHeight();
        }
        if (cropRect == null) {
            cropRect = new ExportRegion();
        }
        // A caller-supplied crop is kept only when both its width and height are non-zero;
        // otherwise it becomes the full frame.
        if (cropRect.getWidth() == 0 || cropRect.getHeight() == 0) {
            cropRect.x = 0;
            cropRect.y = 0;
            cropRect.width = width;
            cropRect.height = height;
            if (FormatCodes.isImageFormat(exportType)) {
                DataSource source = SourceFactory.create(inputPath, null);
                // Top-bottom keeps the top 2:1 band, for example 4000 × 4000 becomes 4000 × 2000.
                // Left-right keeps the left band, so a height of 2000 gives a 4000 × 2000 crop.
                if (source.getProjection() == com.melsatra.insta360.arutils.source.ProjectionType.SPHERICAL_TOP_BOTTOM) {
                    cropRect.x = 0;
                    cropRect.y = 0;
                    cropRect.width = width;
                    cropRect.height = width / 2;
                    sphericalCropped = true;
                } else if (source.getProjection() == com.melsatra.insta360.arutils.source.ProjectionType.SPHERICAL_LEFT_RIGHT) {
                    cropRect.x = 0;
                    cropRect.y = 0;
                    cropRect.width = height * 2;
                    cropRect.height = height;
                    sphericalCropped = true;
                }
            }
        }
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isForeground() {
        return isForegroundTask;
    }

    @Override
    public String getNotificationTitle() {
        return notificationTitle;
    }

    @Override
    public String getNotificationContent() {
        return notificationContent;
    }

    public void setInput(String input) {
        this.inputPath = input;
    }

    public void setOutput(String output) {
        this.outputPath = output;
    }

    public String getInput() {
        return inputPath;
    }

    public String getOutput() {
        return outputPath;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isSphericalCropped() {
        return sphericalCropped;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMetadata(ARMetadata metadata) {
        this.metadata = metadata;
    }

    public void setData(ExtraDataOperator.Data extraData) {
        this.extraData = extraData;
    }

    public ARMetadata getMetadata() {
        return metadata;
    }

    public ExtraDataOperator.Data getData() {
        return extraData;
    }

    public FilterParam getFilterParam() {
        return filterParam;
    }

    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }

    public void setPreMatrix(org.b.h.a_2 preMatrix) {
        this.preMatrix = preMatrix;
    }

    public void setPostMatrix(org.b.h.a_2 postMatrix) {
        this.postMatrix = postMatrix;
    }

    public org.b.h.a_2 getPostMatrix() {
        return postMatrix;
    }

    public org.b.h.a_2 getPreMatrix() {
        return preMatrix;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFragmentFormat() {
        return isFragmentFormat;
    }

    public boolean isUseSeamless() {
        return useSeamless;
    }

    public ExportRegion getCropRect() {
        return cropRect;
    }

    /**
     * Feeds generateId. It leaves out exportType, sphericalCropped and sequence, so those fields
     * do not affect the hash.
     */
    @Override
    public String toString() {
        return "mId='" + id + '\'' +
                ", mInput='" + inputPath + '\'' +
                ", mOutput='" + outputPath + '\'' +
                ", mBitrate=" + bitrate +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mCropRect=" + cropRect +
                ", mPostMatrix=" + postMatrix +
                ", mPreMatrix=" + preMatrix +
                ", mMetadata=" + metadata +
                ", mData=" + extraData +
                ", mUseSeamless=" + useSeamless +
                ", mFilterParam='" + filterParam + '\'' +
                ", mStickerInfo=" + stickerInfo +
                ", mIsFragmentFormat=" + isFragmentFormat +
                ", mIsForegroundTask=" + isForegroundTask +
                ", mNotificationTitle='" + notificationTitle + '\'' +
                ", mNotificationContent='" + notificationContent + '\'';
    }

}
