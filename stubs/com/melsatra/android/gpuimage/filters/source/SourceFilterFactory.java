// Stand-in for the maker's GPUImage-style filter library (not served): the per-source colour filter; it knows no source's lookup table, so there is none.
package com.melsatra.android.gpuimage.filters.source;

import android.content.Context;

import com.melsatra.android.gpuimage.ShaderFilter;

public class SourceFilterFactory {
    public static ShaderFilter create(Context context, String sourcePath) {
        return null;
    }

    public static ShaderFilter createFilter(Context context, String sourcePath) {
        return create(context, sourcePath);
    }
}
