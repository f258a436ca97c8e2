/*
 * Extends org.b.j.c with a listener, a shape, a weight and an index. ViewState.release clears each
 * listed object's listener and shape.
 */
package com.melsatra.insta360.sdk.render.state;

public final class RenderObject extends org.b.j.c {

    // int-backed mode constants
    public static final class Mode {
        public static final int IDLE = 1;
        public static final int FOCUSED = 2;
        public static final int SELECTED = 3;
        private static final int[] MODES = new int[]{
                IDLE, FOCUSED, SELECTED
        };

        protected Mode() {
        }
    }

    public Callback listener;
    public Observer shape;
    public double weight;
    public int index;

}
