/*
 * Writes synthetic gyro records into a file's protobuf extra data with PBExtraDataOperator, then
 * reads them with GyroStabilizerDecoder. The decoder gives a 4x4 matrix for a presentation time in
 * microseconds. Times outside the span covered by the samples, once the stored offset is applied,
 * give null, and turning application off makes lookups null.
 */
package com.melsatra.insta360.arutils.protobuf;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsatra.arplayer.GyroStabilizerDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import okio.ByteString;

/** Gyro samples packed in PBExtraData, unpacked and turned into per-frame matrices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GyroDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** samples every 10 ms from 1000 ms, turning at 1 rad/s about z, plus half a record */
    private static ByteString samples(int count) {
        // Each record takes 56 bytes: an 8-byte timestamp then six doubles. The extra 20 bytes are
        // less than one record, so the buffer ends in an incomplete one.
        ByteBuffer buffer = ByteBuffer.allocate(count * 56 + 20).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            // Record i is stamped 1000 + 10*i ms, so 100 records span 1000 to 1990 ms.
            buffer.putLong(1000 + 10 * i).putDouble(0).putDouble(9.8).putDouble(0.5 * i)
                    .putDouble(0).putDouble(0).putDouble(1);
        }
        return ByteString.of(buffer.array());
    }

    @Test
    public void decoderGivesMatricesWithinTheGyroTimeRangeOnly() throws Exception {
        File file = folder.newFile("a.mp4");
        // Gives the file an 8192-byte zero body for the trailer to follow.
        Files.write(file.toPath(), new byte[8192]);
        // gyro clock 500 ms ahead of the video: samples cover pts 0.5 s to 1.49 s
        new PBExtraDataOperator(file.getPath()).commit(new PBExtraData(
                new PBGyroData(samples(100), true, 500L, PBGyroDataType.PBGyroDataType_default)));

        GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(file.getPath());
        // The apply flag committed as true is what isDefaultApplyed reports.
        assertTrue(decoder.isDefaultApplyed());
        // With the 500 ms offset, samples cover 0.5 s to 1.49 s, so 400000 us and 1600000 us both
        // fall outside and give null.
        assertNull(decoder.getMatrix(400000, false));
        assertNull(decoder.getMatrix(1600000, false));
        float[] first = decoder.getMatrix(700000, false);
        assertNotNull(first);
        assertEquals(16, first.length);
        // The last element of the 16 is 1, as in a homogeneous 4x4 matrix.
        assertEquals(1f, first[15], 0);
        decoder.forceApply(false);
        // After forceApply(false), even a covered time of 1 s gives null.
        assertNull(decoder.getMatrix(1000000, false));
    }
}
