/*
 * Abstract base that requires a non-null h source and leaves subclasses two a methods: one filling
 * a buffer for a row index, one for the whole source.
 */
package com.google.a;

public abstract class b_2 {
    public final h a;

    public b_2(h luminancesource) {
        if (luminancesource == null) {
            throw new IllegalArgumentException("Source must be non-null.");
        } else {
            a = luminancesource;
            return;
        }
    }

    public abstract com.google.a.a.a_2 a(int rowIndex, com.google.a.a.a_2 buffer) throws k;

    public abstract com.google.a.a.b_2 a() throws k;
}
