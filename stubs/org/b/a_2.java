// Stand-in for the 3D engine org.b (not served by any registry): an object with position and orientation.
package org.b;

import org.b.h.a.b;

public abstract class a_2 {
    /** Model matrix, updated when the object is drawn. */
    public org.b.h.a_2 p = new org.b.h.a_2();
    /** Position. */
    public b q = new b();
    protected final org.b.h.b orientation = new org.b.h.b();

    /** Sets the orientation. */
    public void a(org.b.h.b q) {
        orientation.a(q);
    }

    /** A copy of the orientation. */
    public org.b.h.b l() {
        return orientation.f();
    }

    /** Turns about an axis by degrees. */
    public a_2 a(b.a axis, double degrees) {
        orientation.b(new org.b.h.b().a(b.axis(axis), degrees));
        return this;
    }

    public void setHorizontalOffset(double x) {
        q.a_3 = x;
    }

    public void setVerticalOffset(double y) {
        q.b_3 = y;
    }

    public void c(double z) {
        q.c = z;
    }

    /** Sets the rotation about Y in degrees. */
    public void d(double degrees) {
        orientation.a(b.e, degrees);
    }

    /** parent * translation * rotation. */
    protected org.b.h.a_2 modelMatrix(org.b.h.a_2 parent) {
        org.b.h.a_2 translation = new org.b.h.a_2();
        translation.a[12] = q.a_3;
        translation.a[13] = q.b_3;
        translation.a[14] = q.c;
        org.b.h.a_2 m = parent == null ? new org.b.h.a_2() : parent.e();
        return m.d(translation).d(orientation.e());
    }
}
