/*
 * Wraps a b_2, reports the width and height held by its h, and caches the first non-null result of
 * b_2.a() for repeated c() calls.
 */
package com.google.a;

public final class c_2 {
    public final b_2 a;
    private com.google.a.a.b_2 b;

    public c_2(b_2 binarizer) {
        a = binarizer;
        b = null;
    }

    public final int a() {
        return a.a.a;
    }

    public final int b() {
        return a.a.b;
    }

    public final com.google.a.a.b_2 c()
            throws k {
        if (b == null) {
            b = a.a();
        }
        return b;
    }
}
