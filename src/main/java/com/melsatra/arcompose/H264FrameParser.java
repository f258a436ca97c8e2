/*
 * Extracts the leading SPS and PPS NAL units of an H.264 Annex B frame as codec extradata;
 * getExtradata copies the prefix whose length parseFrame returns, and gives null on any negative
 * code.
 */
package com.melsatra.arcompose;

public class H264FrameParser {

    public static byte[] getExtradata(byte[] data) {
        int extradataSize = parseFrame(data);
        if (extradataSize <= 0) {
            return null;
        }

        byte[] extradata = new byte[extradataSize];
        System.arraycopy(data, 0, extradata, 0, extradataSize);
        return extradata;
    }

    // Returns the length of the leading SPS/PPS data, or a negative error code.
    private static int parseFrame(byte[] data) {
        if (data == null || data.length < 5) {
            return -1;
        }

        // The frame must open with a four-byte start code whose NAL type is 7 (SPS).
        if (data[0] != 0 || data[1] != 0 || data[2] != 0 || data[3] != 1 || (data[4] & 0x1F) != 7) {
            return -2;
        }

        if (data[0] == 0 && data[1] == 0 && data[2] == 1 && (data[3] & 0x1F) == 7) {
            return -2;
        }

        int extradataFlag = 0;
        int idrFramePos = -1;
        scan:
        for (int i = 0; i < data.length - 3; i++) {
            // A four-byte start code is matched here one byte late, on its last three bytes.
            if (data[i + 0] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                switch (data[i + 3] & 0x1F) {
                    case 7:
                        extradataFlag |= 0x1;
                        break;
                    case 8:
                        extradataFlag |= 0x2;
                        break;
                    default:
                        // The first NAL that is neither SPS nor PPS ends the prefix, but only if
                        // both were seen; otherwise -4.
                        if (extradataFlag == 3) {
                            idrFramePos = i;
                            break scan;
                        } else {
                            return -4;
                        }
                }
            }
        }

        // Returns -3 when nothing follows the parameter sets; otherwise steps back over a
        // four-byte start code's extra zero, e.g. 00 00 00 01 65 starting at index 20 is matched
        // at 21 and returns 20.
        return idrFramePos == -1 ? -3 : (data[idrFramePos - 1] == 0 ? idrFramePos - 1 : idrFramePos);
    }
}
