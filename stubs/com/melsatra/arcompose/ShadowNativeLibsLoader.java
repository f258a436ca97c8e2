// Robolectric shadow of com.melsatra.arcompose.NativeLibsLoader: with the class shadowed, Robolectric skips its System.loadLibrary calls (libarcompose and its libraries can't be had) and the loader's other code still runs.
package com.melsatra.arcompose;

import org.robolectric.annotation.Implements;

@Implements(NativeLibsLoader.class)
public class ShadowNativeLibsLoader {
}
