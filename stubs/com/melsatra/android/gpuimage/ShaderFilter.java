// Stand-in for the maker's GPUImage-style filter library (not served): a named filter with its parameters; it draws nothing.
package com.melsatra.android.gpuimage;

import java.util.HashMap;
import java.util.Map;

public class ShaderFilter {
    private final String name;
    private final Map<String, Object> params = new HashMap<>();

    public ShaderFilter(String name) {
        this.name = name;
    }

    public void setParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }
}
