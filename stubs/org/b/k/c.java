// Stand-in for the 3D engine org.b (not served by any registry): a task the renderer runs before its next frame.
package org.b.k;

public abstract class c {
    protected abstract void a();
}
