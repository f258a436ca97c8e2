// Stand-in for the GL texture-copy renderer (GL needs a GPU): keeps its target and draws nothing.
package com.melsatra.arcompose;

public class DefaultTexRenderer implements Renderer {
    private boolean mInitialized;
    private int mTargetFb;

    public DefaultTexRenderer(TextureType type, int width, int height, boolean forEncode) {
    }

    @Override
    public int init() {
        mInitialized = true;
        return 0;
    }

    @Override
    public void deInit() {
        mInitialized = false;
    }

    @Override
    public void setTargetFb(int framebuffer) {
        mTargetFb = framebuffer;
    }

    @Override
    public int render(int texture, float[] textureMatrix, float[] rotationMatrix) {
        return mInitialized ? 0 : -1;
    }
}
