/*
 * Builds an ordered reader list from a hints table and decodes a c_2 by trying each reader until
 * one returns an n. a(Hashtable) must run before a(c_2), since it fills the list and stores the
 * hints passed to every reader; the two-argument a does both in that order.
 */
package com.google.a;

import java.util.Hashtable;
import java.util.Vector;

public final class i
        implements l {
    /**
     * Readers in trial order; replaced on every a(Hashtable) call.
     */
    public Vector a;
    private Hashtable b;

    @Override
    public final n a(c_2 bitmap, Hashtable hashtable)
            throws k {
        a(hashtable);
        return a(bitmap);
    }

    public final void a(Hashtable hashtable) {
        boolean groupRequested = false;
        // Kept so each reader in a(c_2) sees these same hints, which may be null.
        b = hashtable;
        // When this hint is set, the com.google.a.c.n reader is added after the others
        boolean deferGroupReader;
        Vector formats;
        if (hashtable != null && hashtable.containsKey(e_2.d)) {
            deferGroupReader = true;
        } else {
            deferGroupReader = false;
        }
        if (hashtable == null) {
            formats = null;
        } else {
            formats = (Vector) hashtable.get(e_2.c);
        }
        a = new Vector();
        if (formats != null) {
            // Any of these ten formats needs the c.n reader, added once, first or last depending
            // on the hint.
            if (formats.contains(a_2.d) || formats.contains(a_2.c) || formats.contains(a_2.f) || formats.contains(a_2.e) || formats.contains(a_2.i) || formats.contains(a_2.j) || formats.contains(a_2.h) || formats.contains(a_2.l) || formats.contains(a_2.m) || formats.contains(a_2.o)) {
                groupRequested = true;
            }
            if (groupRequested && !deferGroupReader) {
                a.addElement(new com.google.a.c.n(hashtable));
            }
            if (formats.contains(a_2.a)) {
                a.addElement(new com.google.a.e.a_2());
            }
            if (formats.contains(a_2.b)) {
                a.addElement(new com.google.a.b.a_2());
            }
            if (formats.contains(a_2.n)) {
                a.addElement(new com.google.a.d.a_2());
            }
            if (groupRequested && deferGroupReader) {
                a.addElement(new com.google.a.c.n(hashtable));
            }
        }
        // If the hints, the format list or a matching format is missing, the defaults apply: c.n,
        // e.a_2 and b.a_2, with c.n moved last by the hint.
        if (!a.isEmpty()) {
            return;
        }
        if (!deferGroupReader) {
            a.addElement(new com.google.a.c.n(hashtable));
        }
        a.addElement(new com.google.a.e.a_2());
        a.addElement(new com.google.a.b.a_2());
        if (deferGroupReader) {
            a.addElement(new com.google.a.c.n(hashtable));
        }
    }

    @Override
    public final void a() {
        int size = a.size();
        for (int i = 0; i < size; i++) {
            ((l) a.elementAt(i)).a();
        }

    }

    public final n a(c_2 bitmap)
            throws k {
        int j = a.size();
        for (int i = 0; i < j; i++) {
            l reader = (l) a.elementAt(i);
            try {
                // A reader throwing m is skipped; other exceptions reach the caller.
                return reader.a(bitmap, b);
            } catch (m e) {
                // try the next reader
            }
        }

        // Reached when every reader threw m.
        throw k.a();
    }
}
