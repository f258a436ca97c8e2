// Stand-in for the maker's GPUImage-style filter library (not served): a group of filters drawn one after the other.
package com.melsatra.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class d extends ShaderFilter {
    private final List<ShaderFilter> filters = new ArrayList<>();

    public d(String name) {
        super(name);
    }

    /** The filters of the group, in drawing order. */
    public List<ShaderFilter> j() {
        return filters;
    }
}
