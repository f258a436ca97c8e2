// Stand-in for the INSEditor library's per-frame filter type (not to be had).
package com.melsatra.arveditor.filter;

public interface TextureFilter {
}
