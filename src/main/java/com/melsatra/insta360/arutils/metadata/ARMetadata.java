/*
 * Carries the fisheye parameter string, free-text comment, frame size, bitrate, duration,
 * projection and stereo types, and an error flag for one image or video, as returned by
 * ARMetadataRetriever's native calls and cached there.
 */
package com.melsatra.insta360.arutils.metadata;

import java.io.Serializable;

/**
 * 鱼眼参数信息
 */
public class ARMetadata implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the field layout is compatible.
     */
    private static final long serialVersionUID = -4941405884277131535L;
    String mOffset;//鱼眼参数
    String mComment;//附加信息
    int mWidth;//视频或图片的宽度
    int mHeight;//视频或图片的高度
    int mBitrate;
    long mDurtation;
    /**
     * Has no setter; ARMetadataRetriever caches a result only when this reads 0 and retries up to
     * three times otherwise.
     */
    int mError = 0;//0表示正常,其他表示异常
    String mProjectionType;//投影类型
    String mStereoType;//立体视频类型

    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String offset) {
        this.mOffset = offset;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public String getComment() {
        return mComment;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Widens the stored int to long; the setter takes an int, so values beyond the int range
     * cannot be held.
     */
    public long getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setDurtation(long durtation) {
        this.mDurtation = durtation;
    }

    public long getDurtation() {
        return mDurtation;
    }

    public int getError() {
        return mError;
    }

    public String getStereoType() {
        return mStereoType;
    }

    public void setStereoType(String stereoType) {
        this.mStereoType = stereoType;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String projectionType) {
        this.mProjectionType = projectionType;
    }

    @Override
    public String toString() {
        return "ARMetadata{" +
                "mOffset='" + mOffset + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mBitrate=" + mBitrate +
                ", mDurtation=" + mDurtation +
                ", mError=" + mError +
                ", mProjectionType=" + mProjectionType +
                ", mStereoType=" + mStereoType +
                '}';
    }
}
