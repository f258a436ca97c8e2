/*
 * Lets native code drive a Java texture filter. Its private methods are reached through JNI by
 * name: a native integer texture type is turned into TextureType, and init, per-frame filtering
 * and deInit are passed on to the wrapped filter.
 */
package com.melsatra.arcompose;

import java.util.Locale;

public class TextureFilterWrapper {
    private static final int GL2_OES_TEXTURE = 0;
    private static final int GL2_2D_TEXTURE = 1;

    private BaseTextureFilter mFilterObject;

    public TextureFilterWrapper(DirectTextureFilter filter) {
        mFilterObject = filter;
    }

    @SuppressWarnings("unused")
    private static TextureType jniTextureTypeToEnum(int jniType) {
        switch (jniType) {
            case GL2_OES_TEXTURE: {
                return TextureType.GL2_OES;
            }
            case GL2_2D_TEXTURE: {
                return TextureType.GL2_2D;
            }
            default: {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                                                                 "native texture type: %d", jniType));
            }
        }
    }

    //------------------------------
    // BE CAREFUL chang name or signature, may cause jni crash
    @SuppressWarnings("unused")
    private int filter(int textureId, long timestampNs) {
        // The cast holds because the only constructor accepts a DirectTextureFilter, and the
        // filter's return value is passed back unchanged.
        return ((DirectTextureFilter)mFilterObject).filterToCurrentFb(textureId, timestampNs);
    }

    @SuppressWarnings("unused")
    private int init(int width, int height, int srcTextureType, int videoShape, boolean flip) {
        // The type is converted before the filter's init runs, so an unknown type throws before
        // the filter is touched.
        return mFilterObject.init(width, height, jniTextureTypeToEnum(srcTextureType), videoShape, flip);
    }

    @SuppressWarnings("unused")
    private void deInit() {
        mFilterObject.deInit();
    }
}
