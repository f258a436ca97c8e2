// Robolectric shadow of com.melsatra.nativeutils.NativeLibsLoader2: with the class shadowed, Robolectric skips its System.loadLibrary (libnative_utils can't be had) and the loader's other code still runs.
package com.melsatra.nativeutils;

import org.robolectric.annotation.Implements;

@Implements(NativeLibsLoader2.class)
public class ShadowNativeLibsLoader2 {
}
