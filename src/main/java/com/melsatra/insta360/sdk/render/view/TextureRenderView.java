/*
 * RenderView built on e; the constructor calls setPreserveEGLContextOnPause(true) right after
 * super.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;

import org.b.f.e;

final class TextureRenderView extends e implements RenderView {

    public TextureRenderView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }

}
