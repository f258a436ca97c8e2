// Stand-in for the 3D engine org.b (not served by any registry): 2D vector.
package org.b.h.a;

public class a {
    public double a;
    public double b;
}
