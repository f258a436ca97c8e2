/*
 * RenderView built on d; the constructor calls setPreserveEGLContextOnPause(true) right after
 * super.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;

import org.b.f.d;

final class SurfaceRenderView extends d implements RenderView {

    public SurfaceRenderView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }

}
