/*
 * Turns gyro samples carried in vendor SEI extra data into 4x4 rotation matrices for video frames.
 * The constructor reads the sample list, time offset, data type and default apply flag. getMatrix
 * maps a frame's pts onto sample times, feeds the samples to a GyroStabilizer created lazily, and
 * widens its 3x3 predicted matrix. Requests that move forward by no more than 400 ms keep feeding
 * from mDecIndex. Jumps backward or further ahead throw the stabilizer away and prime a new one
 * with the samples from the 100 ms before the frame.
 */
package com.melsatra.arplayer;

import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.insta360.arutils.protobuf.GyroInfo;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.protobuf.PBGyroDataType;
import com.melsatra.insta360.arutils.protobuf.PBUtils;

import java.io.IOException;
import java.util.List;

public class GyroStabilizerDecoder {
    private static final String TAG = "GyroStabilizerDecoder";

    private boolean mReleased;
    private GyroStabilizer mStabilizer;
    private float[] mAccels = new float[3];
    private float[] mGyro = new float[3];
    private double[] mMatrix = new double[9];
    private List<GyroInfo> mGyroInfos;
    /**
     * Starting at Long.MAX_VALUE means any first request is smaller, so the first call always
     * takes the flush path.
     */
    private long mPreviousRequestPtsUs = Long.MAX_VALUE;
    private final float[] mPreviousResultMatrix = new float[16];
    /**
     * Index of the next sample to feed on the forward path, set by the flush path to one past the
     * last sample it fed.
     */
    private int mDecIndex = -1;
    private long mTimeOffsetMs;
    private PBGyroDataType mGyroDataType;
    private boolean mIsDefaultApplyed;
    private boolean mApply;

    public GyroStabilizerDecoder(String vendorSei) {
        PBExtraDataOperator operator = new PBExtraDataOperator(vendorSei);
        try {
            PBExtraData extraData = operator.getPBExtraData();
            if(extraData != null) {
                mGyroInfos = PBUtils.toList(extraData.gyrodata.gyroData);
                mIsDefaultApplyed = extraData.gyrodata.isApply;
                mTimeOffsetMs = extraData.gyrodata.timeoffset;
                mGyroDataType = extraData.gyrodata.type;

                mApply = mIsDefaultApplyed;

                // An empty list forces mApply to false, so getMatrix never indexes an empty list;
                // with no extra data, mApply keeps its default of false.
                if(!mGyroInfos.isEmpty()) {
                    Log.i(TAG, "gyro item count: " + mGyroInfos.size() + ", default apply: " + mIsDefaultApplyed + ", time offset: " + mTimeOffsetMs + ", type: " + mGyroDataType + ", first: " + mGyroInfos.get(0).getTimestamp());
                } else {
                    mApply = false;
                    Log.i(TAG, "gyro infos empty");
                }
            } else {
                Log.i(TAG, "no gyro data");
            }
        } catch (IOException e) {
            mApply = false;
            Log.i(TAG, "gyro data read parse io error");
        }
    }

    private void release() {
        if(!mReleased) {
            mReleased = true;

            if(mStabilizer != null) {
                mStabilizer.release();
                mStabilizer = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * For example, a sample timestamp of 5000 with an offset of 200 gives 4800000 microseconds.
     */
    private long gyroTimestampToPtsUs(long gyroTimestamp) {
        return (gyroTimestamp - mTimeOffsetMs) * 1000;
    }

    private void gyroFlush() {
        Log.i(TAG, "flush");

        if(mStabilizer != null) {
            mStabilizer.release();
            mStabilizer = null;
        }
    }

    /**
     * A stabilizer is created on the first feed after construction or after a flush, and its mode
     * depends on the data type.
     */
    private void feedGyro(GyroInfo info) {
        if(mStabilizer == null) {
            int mode;
            if(mGyroDataType == PBGyroDataType.PBGyroDataType_air) {
                mode = 2;
            } else {
                mode = 1;
            }
            mStabilizer = new GyroStabilizer(mode, 4);
        }

        mAccels[0] = (float) info.getGravity_x();
        mAccels[1] = (float) info.getGravity_y();
        mAccels[2] = (float) info.getGravity_z();
        mGyro[0] = (float) info.getRotation_x();
        mGyro[1] = (float) info.getRotation_y();
        mGyro[2] = (float) info.getRotation_z();

        if(mGyroDataType == PBGyroDataType.PBGyroDataType_air) {
            //air 的陀螺仪数据 x 和 z 轴方向颠倒
            mAccels[0] = -mAccels[0];
            mAccels[2] = -mAccels[2];
            mGyro[0] = -mGyro[0];
            mGyro[2] = -mGyro[2];
        }

        // Only division by 1000 is applied here, not the time offset, so 5000 becomes 5.0.
        double timestamp = info.getTimestamp() / 1000.0;

        mStabilizer.inputGyroData(mAccels, mGyro, timestamp);
    }

    /**
     * Valid only after at least one feedGyro call, because the stabilizer may otherwise be null;
     * each call returns a new array.
     */
    private float[] fetchGyroMatrix(boolean disableHorizontal) {
        if(!disableHorizontal) {
            mStabilizer.getPredictedMatrix(mMatrix, 0);
        } else {
            mStabilizer.getPredictedMatrixWithoutYawRoation(mMatrix, 0);
        }
        float[] matrix = new float[16];
        matrix3x3To4x4(mMatrix, matrix);
        return matrix;
    }

    /**
     * Binary search for the last sample at or before ptsUs, returning 0 when ptsUs is before the
     * first sample. Rounding mi up keeps the loop moving when lo = mi. For sample times 0, 10, 20,
     * 30 and a target of 25: mi=2 sets lo=2, then mi=3 sets hi=2, so 2 is returned. The list must
     * not be empty.
     */
    private int search(long ptsUs) {
        int lo = 0;
        int hi = mGyroInfos.size() - 1;
        while (lo != hi) {
            int mi = (lo + hi + 1) / 2;
            if (gyroTimestampToPtsUs(mGyroInfos.get(mi).getTimestamp()) > ptsUs) {
                hi = mi - 1;
            } else {
                lo = mi;
            }
        }
        return lo;
    }

    /**
     * @param ptsUs ptsUs of the requested frame
     * ptsUs 和 陀螺仪数据的时间戳有偏移量,该方法会自动处理
     * @return float matrix, length is 16, or null
     */
    public float[] getMatrix(long ptsUs, boolean disableHorizontal) {
        //单次禁用水平,整个播放禁用
        if(!mApply) {
            // With apply turned off, every request returns null before the sample list is read.
            return null;
        }

        // A copy is returned so that callers cannot change the cached result.
        if(ptsUs == mPreviousRequestPtsUs) {
            return mPreviousResultMatrix.clone();
    }

    if(ptsUs < gyroTimestampToPtsUs(mGyroInfos.get(0).getTimestamp()) || ptsUs > gyroTimestampToPtsUs(mGyroInfos.get(mGyroInfos.size() - 1).getTimestamp())) {
        // Requests outside the sample range return null and leave the cache and stabilizer state
        // as they were.
        return null;
    }

    float[] matrix = null;
    //将进度缓存控制在短期内
    if(ptsUs < mPreviousRequestPtsUs || ptsUs > mPreviousRequestPtsUs + 400000) {
        // For example, with a previous pts of 1000000, a request for 1500000 (beyond 1400000)
        // flushes, while 1300000 continues the forward path.
        Log.i(TAG, "flush... previous ptsUs: " + mPreviousRequestPtsUs + ", cur: " + ptsUs);
        gyroFlush();
        {
            // si..ei covers the samples from the one at or before pts - 100 ms up to the one at or
            // before pts, and all of them are fed, ei included.
            int si = search(ptsUs - 100000);
            int ei = search(ptsUs);
            for(int i = si; i < ei; i++) {
                feedGyro(mGyroInfos.get(i));
            }
            feedGyro(mGyroInfos.get(ei));
            matrix = fetchGyroMatrix(disableHorizontal);

            mDecIndex = ei + 1;
        }
    } else {
        // Feeds samples until the next one lies after ptsUs or the last sample is reached, then
        // reads the matrix. When mDecIndex is already past the end, nothing is fed and matrix
        // stays null.
        for(; mDecIndex < mGyroInfos.size(); ) {
            if(mDecIndex == mGyroInfos.size() - 1 || gyroTimestampToPtsUs(mGyroInfos.get(mDecIndex + 1).getTimestamp()) > ptsUs) {
                feedGyro(mGyroInfos.get(mDecIndex++));
                matrix = fetchGyroMatrix(disableHorizontal);
                break;
            }
            feedGyro(mGyroInfos.get(mDecIndex++));
        }
    }

            // A null result leaves the cached pts and matrix unchanged.
            if(matrix == null) {
                Log.w(TAG, "no matrix at ptsUs: " + ptsUs);
                return null;
            }
            mPreviousRequestPtsUs = ptsUs;
            System.arraycopy(matrix, 0, mPreviousResultMatrix, 0, matrix.length);
            return matrix;
        }

    public boolean isDefaultApplyed() {
        return mIsDefaultApplyed;
    }

    /**
     * Requests are ignored when there is no gyro data, so getMatrix never runs with apply on and a
     * null or empty list.
     */
    public void forceApply(boolean apply) {
        if(mGyroInfos == null || mGyroInfos.isEmpty()) {
            Log.w(TAG, "no gyro data");
        } else {
            mApply = apply;
        }
    }

    private static void await(Object lock) {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each group of three source values fills the first three slots of a group of four, with zeros
     * in the fourth slot and 1 in the last element.
     */
    private static void matrix3x3To4x4(double[] src, float[] dst) {
        dst[0] = (float) src[0];
        dst[1] = (float) src[1];
        dst[2] = (float) src[2];
        dst[3] = 0;
        dst[4] = (float) src[3];
        dst[5] = (float) src[4];
        dst[6] = (float) src[5];
        dst[7] = 0;
        dst[8] = (float) src[6];
        dst[9] = (float) src[7];
        dst[10] = (float) src[8];
        dst[11] = 0;
        dst[12] = 0;
        dst[13] = 0;
        dst[14] = 0;
        dst[15] = 1;
    }

}
