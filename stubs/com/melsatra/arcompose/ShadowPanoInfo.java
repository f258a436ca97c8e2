// Robolectric shadow of the native method of com.melsatra.arcompose.PanoInfo (libarcompose): the same panorama tag as ImageUtils.writePanoInfo.
package com.melsatra.arcompose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PanoInfo.class)
public class ShadowPanoInfo {
    @Implementation
    protected static int nativeWriteImagePanoramaInfo(String path) {
        return ShadowImageUtils.nativeWritePanoInfo(path);
    }
}
