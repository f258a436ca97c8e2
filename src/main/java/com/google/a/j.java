/*
 * Picks a writer for the a_2 format, hands it the same contents, size and hints, and returns its
 * result; six formats have a writer.
 */
package com.google.a;

import com.google.a.c.c;
import com.google.a.c.e;

import java.util.Hashtable;

public final class j implements r {

    @Override
    public final com.google.a.a.b_2 a(String contents, a_2 format, int width, int height, Hashtable hints)
            throws s {
        r writer;
        if (format == a_2.e) {
            writer = new com.google.a.c.j();
        } else if (format == a_2.f) {
            writer = new com.google.a.c.h();
        } else if (format == a_2.a) {
            writer = new com.google.a.e.b_2();
        } else if (format == a_2.i) {
            writer = new e();
        } else if (format == a_2.h) {
            writer = new c();
        } else if (format == a_2.l) {
            writer = new com.google.a.c.m();
        } else {
            // Any other format, null included, ends here; a null format puts the text null at the
            // end of the message.
            throw new IllegalArgumentException(new StringBuffer("No encoder available for format ").append(format).toString());
        }
        return writer.a(contents, format, width, height, hints);
    }
}
