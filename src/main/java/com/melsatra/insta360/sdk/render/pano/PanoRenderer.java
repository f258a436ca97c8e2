package com.melsatra.insta360.sdk.render.pano;

import android.content.Context;

/**
 * The panorama renderer as the export pipeline and head tracking hold it: an
 * Insta360PanoRenderer that also tells how many frames a change is eased over.
 */
public class PanoRenderer extends Insta360PanoRenderer {
    public int skipFrameCount;

    public PanoRenderer(Context context) {
        super(context);
    }

    public int getSkipFrameCount() {
        return skipFrameCount;
    }
}
