// Hands the first commit's shrunk ZXing names (com.google.a) on to the served com.google.zxing:core.
package com.google.a.a;

import com.google.a.a_2;
import com.google.a.c_2;
import com.google.a.e_2;
import com.google.a.h;
import com.google.a.k;
import com.google.a.m;
import com.google.a.n;
import com.google.a.p;
import com.google.a.s;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class ZXingBridge {

    /** The first commit's luminance source seen as a ZXing one. */
    static LuminanceSource luminance(final h source) {
        return new LuminanceSource(source.a, source.b) {
            @Override
            public byte[] getRow(int y, byte[] row) {
                return source.a(y, row);
            }

            @Override
            public byte[] getMatrix() {
                return source.a();
            }
        };
    }

    /** Hints keyed by e_2, with a_2 format lists, as ZXing's hints. */
    public static Map<DecodeHintType, Object> hints(Hashtable hints) {
        if (hints == null) {
            return null;
        }
        Map<DecodeHintType, Object> map = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        for (Object key : hints.keySet()) {
            Object value = hints.get(key);
            if (value instanceof Collection) {
                List<Object> formats = new ArrayList<Object>();
                for (Object each : (Collection) value) {
                    formats.add(each instanceof a_2 ? ((a_2) each).format : each);
                }
                value = formats;
            }
            map.put(((e_2) key).type, value);
        }
        return map;
    }

    public static n decode(Reader reader, c_2 bitmap, Hashtable hints) throws m {
        // This decodes a fresh HybridBinarizer over the luminance source at bitmap.a.a rather than
        // through bitmap itself. ZXing's readers, by contrast, decode the BinaryBitmap they are
        // given with its own binarizer.
        BinaryBitmap binary = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(luminance(bitmap.a.a)));
        Result result;
        try {
            result = reader.decode(binary, hints(hints));
        } catch (NotFoundException e) {
            throw k.a();
        } catch (ReaderException e) {
            throw new m();
        }
        ResultPoint[] found = result.getResultPoints();
        p[] points = null;
        if (found != null) {
            points = new p[found.length];
            for (int i = 0; i < found.length; i++) {
                points[i] = found[i] == null ? null : new p(found[i].getX(), found[i].getY());
            }
        }
        return new n(result.getText(), result.getRawBytes(), points, a_2.of(result.getBarcodeFormat()));
    }

    public static b_2 encode(Writer writer, String contents, a_2 format, int width, int height) throws s {
        try {
            return new b_2(writer.encode(contents, format.format, width, height));
        } catch (WriterException e) {
            throw new s(e);
        }
    }
}
