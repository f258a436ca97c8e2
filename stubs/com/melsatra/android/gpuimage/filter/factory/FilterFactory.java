// Stand-in for the maker's GPUImage-style filter library (not served): a filter by name, none for no name.
package com.melsatra.android.gpuimage.filter.factory;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.ShaderFilter;

public class FilterFactory {
    public static ShaderFilter create(Context context, String name) {
        return TextUtils.isEmpty(name) ? null : new ShaderFilter(name);
    }
}
