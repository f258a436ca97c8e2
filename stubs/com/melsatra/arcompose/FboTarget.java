// Stand-in for the GL framebuffer helper (GL needs a GPU): hands out framebuffer and texture names, draws nothing.
package com.melsatra.arcompose;

import java.util.concurrent.atomic.AtomicInteger;

public class FboTarget {
    private static final AtomicInteger sNames = new AtomicInteger();

    private int mFramebuffer = sNames.incrementAndGet();
    private int mTexture = sNames.incrementAndGet();

    public FboTarget(int width, int height) {
    }

    public void bind() {
        if (mFramebuffer == 0) {
            throw new IllegalStateException("fbo released");
        }
    }

    public int getFramebuffer() {
        return mFramebuffer;
    }

    public int getTexture() {
        return mTexture;
    }

    public void release() {
        mFramebuffer = 0;
        mTexture = 0;
    }
}
