/*
 * Holds a view's frame rate (12 by default), two org.b.h.a.b values, a primary object and a list
 * of RenderObjects; release sets matrixA, matrixB and items to null.
 */
package com.melsatra.insta360.sdk.render.state;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewState {

    public double frameRate = 12d;
    public org.b.h.a.b matrixA = new org.b.h.a.b();
    public org.b.h.a.b matrixB = new org.b.h.a.b();

    public RenderObject primary;

    public List<RenderObject> items = Collections.synchronizedList(new CopyOnWriteArrayList<RenderObject>());

    public final void release() {
        matrixA = null;
        matrixB = null;
        // Iteration walks a copy-on-write snapshot, so no ConcurrentModificationException is
        // thrown.
        for (RenderObject object : items) {
            object.shape = null;
            object.listener = null;
        }
        items.clear();
        items = null;
    }
}
