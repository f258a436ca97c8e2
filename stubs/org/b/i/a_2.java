// Stand-in for the 3D engine org.b (not served by any registry): post-processing pass base.
package org.b.i;

public abstract class a_2 implements b_2 {
    protected b_2.a h;
    /** Whether the pass runs. */
    protected boolean g = true;
    /** Whether the pass clears before drawing. */
    protected boolean f;
    /** Whether the read and write targets are swapped after the pass. */
    protected boolean e;
    /** Whether the pass draws to the output framebuffer n (the last pass does). */
    protected boolean j;
    /** Size. */
    protected int k;
    protected int l;
    /** Output framebuffer (0: the screen). */
    protected int n;

    /** Draws the pass, reading from read and writing to write (or to n when j is set). */
    public abstract void a(org.b.l.a scene, org.b.k.a renderer, org.b.j.a screenQuad, org.b.k.b write, org.b.k.b read, long elapsedTime, double deltaTime);

    public void a(boolean toOutput) {
        j = toOutput;
    }

    public void a(int width, int height) {
        k = width;
        l = height;
    }
}
