// Stand-in for the 3D engine org.b (not served by any registry): full-screen quad for passes.
package org.b.j;

public class a extends org.b.c_2 {
}
