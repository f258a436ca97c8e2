package com.melsatra.insta360.arutils.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Byte reads at a position of a file (each leaves the file position at the end of what it read),
 * the 4-byte little-endian size fields and a one-char-per-byte string form of bytes.
 */
public class FileIoUtils {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    public static byte[] readBytes(RandomAccessFile raf, long pos, int len) throws IOException {
        byte[] bytes = new byte[len];
        raf.seek(pos);
        raf.readFully(bytes);
        return bytes;
    }

    /** @return the bytes, or null when the file ends before len bytes */
    public static byte[] readBytes(FileChannel channel, long pos, int len) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(len);
        channel.position(pos);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                return null;
            }
        }
        return buffer.array();
    }

    public static String readString(RandomAccessFile raf, long pos, int len) throws IOException {
        return bytesToString(readBytes(raf, pos, len));
    }

    /** Reads a marker: 32 bytes. */
    public static String readString(FileChannel channel, long pos) throws IOException {
        byte[] bytes = readBytes(channel, pos, 32);
        return bytes == null ? null : bytesToString(bytes);
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, LATIN1);
    }
}
