/*
 * Holds one decode result: text or raw bytes, points, format, a timestamp taken at construction,
 * and an o-keyed metadata table created only when first needed.
 */
package com.google.a;

import java.util.Enumeration;
import java.util.Hashtable;

public final class n {
    public final String a;
    private final byte e[];
    public p b[];
    public final a_2 c;
    public Hashtable d;
    private final long f;

    public n(String text, byte rawBytes[], p resultPoints[], a_2 format) {
        this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
    }

    private n(String text, byte rawBytes[], p resultPoints[], a_2 format, long timestamp) {
        // At least one of text and bytes is required, because toString prints the byte count when
        // text is null.
        if (text == null && rawBytes == null) {
            throw new IllegalArgumentException("Text and bytes are null");
        } else {
            a = text;
            e = rawBytes;
            b = resultPoints;
            c = format;
            d = null;
            f = timestamp;
            return;
        }
    }

    public final void a(o key, Object obj) {
        if (d == null) {
            d = new Hashtable(3);
        }
        d.put(key, obj);
    }

    public final void a(Hashtable map) {
        if (map != null) {
            // With no table yet, the given map itself is adopted, so later puts also show in the
            // caller's map; otherwise its entries are copied in, replacing equal keys.
            if (d == null) {
                d = map;
            } else {
                Enumeration enumeration = map.keys();
                while (enumeration.hasMoreElements()) {
                    o meta = (o) enumeration.nextElement();
                    Object value = map.get(meta);
                    d.put(meta, value);
                }

            }
        }
    }

    @Override
    public final String toString() {
        // e.g. null text with 12 raw bytes prints [12 bytes].
        return a == null ? (new StringBuffer("[")).append(e.length).append(" bytes").append("]").toString() : a;
    }


}
