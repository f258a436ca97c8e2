// Stand-in for the 3D engine org.b (not served by any registry): one geometry buffer (handle, type, data, target).
package org.b;

import java.nio.Buffer;

public class d_2 {
    /** Buffer handle, given by b_2.a(d_2); 0 until then. */
    public int a;
    public b_2.a b;
    public Buffer c;
    /** Buffer target (GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER). */
    public int d;
}
