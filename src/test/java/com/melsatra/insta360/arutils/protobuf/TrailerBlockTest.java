/*
 * Checks how two trailer writers extend a media file while leaving its body untouched.
 * PBExtraDataOperator appends one protobuf block, and a second commit replaces it, so the file
 * grows only once. ExtraDataOperator, a shared instance keyed by path, saves the older block
 * without growing the file on a repeat save. It still reads that block back after a protobuf block
 * is committed. Bodies come from a Random seeded by their size, so a fresh file of the same size
 * reproduces the original bytes.
 */
package com.melsatra.insta360.arutils.protobuf;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import okio.ByteString;

/** The extra data blocks in a file's trailer: the protobuf one and the older one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrailerBlockTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File media(int size) throws Exception {
        byte[] body = new byte[size];
        new Random(size).nextBytes(body);
        File file = folder.newFile();
        Files.write(file.toPath(), body);
        return file;
    }

    /**
     * The gyro payload is three bytes of AIR type, and only the offset and apply flag vary.
     * Equality of a read-back value with a fresh one therefore shows that every field made the
     * round trip.
     */
    private static PBExtraData extra(long timeoffset, boolean apply) {
        return new PBExtraData(new PBGyroData(ByteString.of(new byte[]{1, 2, 3}), apply, timeoffset,
                PBGyroDataType.PBGyroDataType_air));
    }

    private static byte[] head(File file, int n) throws Exception {
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), n);
    }

    @Test
    public void pbBlockIsAppendedReadBackAndReplacedInPlace() throws Exception {
        File file = media(6000);
        byte[] body = head(file, 6000);
        PBExtraDataOperator operator = new PBExtraDataOperator(file.getPath());
        // A file with no trailer yet reads as null.
        assertNull(operator.getPBExtraData());

        assertTrue(operator.commit(extra(500, true)));
        assertEquals(extra(500, true), operator.getPBExtraData());

        // Commits again with a different offset and flag. The length check below shows this block
        // replaced the first instead of being appended after it.
        assertTrue(operator.commit(extra(70000, false)));
        PBExtraData read = operator.getPBExtraData();
        assertEquals(70000L, (long) read.gyrodata.timeoffset);
        assertEquals(false, read.gyrodata.isApply);
        // One block is the encoded message plus 44 fixed bytes. The file must be 6000 bytes plus
        // exactly one such block.
        int block = PBExtraData.ADAPTER.encode(extra(70000, false)).length + 4 + 8 + 32;
        assertEquals(6000 + block, file.length());
        // The first 6000 bytes still match the original body.
        assertArrayEquals(body, head(file, 6000));
    }

    @Test
    public void olderBlockIsSavedReadBackAndKeptBehindThePbBlock() throws Exception {
        File file = media(5000);
        String path = file.getPath();
        ExtraDataOperator operator = ExtraDataOperator.getInstace();
        // getData returns a per-path Data object, and the setters below change it before save
        // writes it to the file.
        ExtraDataOperator.Data data = operator.getData(path);
        data.setFileType("stitch");
        data.setVersion("2");
        data.getInfo().setSerialNumber("SN42");
        data.getInfo().setCreationTime(1234L);
        assertTrue(operator.save(path));
        long withOlder = file.length();
        // A second save leaves the length unchanged, so the older block is not written twice.
        assertTrue(operator.save(path));
        assertEquals(withOlder, file.length());

        // Adds the protobuf block after the older one, and a fresh operator reads it back from
        // disk.
        assertTrue(new PBExtraDataOperator(path).commit(extra(9, true)));
        assertEquals(extra(9, true), new PBExtraDataOperator(path).getPBExtraData());

        operator.updateData(path, null);
        // After updateData(path, null), getData must still find the values saved earlier, with the
        // protobuf block now present.
        ExtraDataOperator.Data read = operator.getData(path);
        assertEquals("2", read.getVersion());
        assertEquals("SN42", read.getInfo().getSerialNumber());
        assertEquals(1234L, read.getInfo().getCreationTime());
        // media(5000) regenerates the same body from the same seed, so this checks that neither
        // writer changed the first 5000 bytes.
        assertArrayEquals(head(media(5000), 5000), head(file, 5000));
    }
}
