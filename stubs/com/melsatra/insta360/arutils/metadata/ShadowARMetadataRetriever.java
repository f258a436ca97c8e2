// Robolectric shadow for ARMetadataRetriever's native readers (their libraries can't be had): width and height of a photo, width, height and duration of an MP4 video, read from the file.
package com.melsatra.insta360.arutils.metadata;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@Implements(ARMetadataRetriever.class)
public class ShadowARMetadataRetriever {

    @Implementation
    protected ARMetadata nativeGetImageARMetadata(String path) {
        ARMetadata metadata = new ARMetadata();
        metadata.mError = -1;
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                metadata.mWidth = reader.getWidth(0);
                metadata.mHeight = reader.getHeight(0);
                metadata.mError = 0;
                reader.dispose();
            }
        } catch (IOException e) {
            metadata.mError = -1;
        }
        return metadata;
    }

    /** Duration in seconds from the movie header, size from the first track header with one. */
    @Implementation
    protected ARMetadata nativeGetVideoARMetadata(String path) {
        ARMetadata metadata = new ARMetadata();
        metadata.mError = -1;
        File file = new File(path);
        if (!file.isFile()) {
            return metadata;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), metadata);
        } catch (IOException e) {
            metadata.mError = -1;
        }
        return metadata;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, ARMetadata metadata) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            String type = fourCc(in.readInt());
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            long body = pos + header;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, body, pos + size, metadata);
            } else if (type.equals("mvhd")) {
                in.seek(body);
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    metadata.mDurtation = duration / timescale;
                    metadata.mError = 0;
                }
            } else if (type.equals("tkhd") && metadata.mWidth == 0) {
                in.seek(body);
                int version = in.readInt() >>> 24;
                // times, track id, reserved, duration, reserved, layer, group, volume, reserved, matrix
                in.skipBytes((version == 1 ? 32 : 20) + 8 + 8 + 36);
                metadata.mWidth = in.readInt() >>> 16;
                metadata.mHeight = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private static String fourCc(int value) {
        return new String(new char[]{(char) (value >>> 24), (char) ((value >> 16) & 0xff),
                (char) ((value >> 8) & 0xff), (char) (value & 0xff)});
    }
}
