package com.melsatra.insta360.arutils.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Unpacks PBGyroData.gyroData: back-to-back little-endian records of 56 bytes, an int64
 * timestamp in ms then six float64 (gravity x, y, z, rotation x, y, z).
 */
public class PBUtils {
    private static final int RECORD_SIZE = 8 + 6 * 8;

    /** @return the records in order, empty for null data; a partial last record is dropped */
    public static List<GyroInfo> toList(ByteString gyroData) {
        List<GyroInfo> list = new ArrayList<>();
        if (gyroData == null) {
            return list;
        }
        ByteBuffer buffer = gyroData.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= RECORD_SIZE) {
            list.add(new GyroInfo(buffer.getLong(), buffer.getDouble(), buffer.getDouble(), buffer.getDouble(),
                    buffer.getDouble(), buffer.getDouble(), buffer.getDouble()));
        }
        return list;
    }
}
