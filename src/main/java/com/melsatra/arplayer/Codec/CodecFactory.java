/*
 * Picks a decoder for a MediaFormat. AVC video first tries MCodec; any other mime, or an AVC
 * attempt that throws IOException or yields null, falls back to FFCodec.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaFormat;

import java.io.IOException;

public class CodecFactory {
    public static ICodec create(MediaFormat format) throws IOException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        ICodec codec = null;
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            try {
                codec = MCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (codec == null) {
            codec = FFCodec.createDecoderByType(mime);
        }
        return codec;
    }
}
