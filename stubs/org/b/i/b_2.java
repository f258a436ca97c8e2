// Stand-in for the 3D engine org.b (not served by any registry): post-processing pass contract.
package org.b.i;

public interface b_2 extends c {
    /** Pass type. */
    enum a { c }
}
