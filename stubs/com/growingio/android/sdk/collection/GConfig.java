// Stand-in for the GrowingIO analytics SDK's config (not served): only what EventDefinition reads.
package com.growingio.android.sdk.collection;

public class GConfig {
    public static String sAppVersion;
}
