/*
 * Abstract source with fixed width and height that returns all its bytes or one row.
 */
package com.google.a;

public abstract class h {
    public final int a;
    public final int b;

    public h(int width, int height) {
        a = width;
        b = height;
    }

    public abstract byte[] a();

    public abstract byte[] a(int y, byte row[]);
}
