// Stand-in for the maker's GPUImage-style filter library (not served): a filter with extra input images by slot.
package com.melsatra.android.gpuimage.multiinput;

import android.content.res.Resources;
import android.util.SparseArray;

import com.melsatra.android.gpuimage.ShaderFilter;

public class MultiInputFilter extends ShaderFilter {
    private final SparseArray<String> inputs = new SparseArray<>();

    public MultiInputFilter(String name) {
        super(name);
    }

    public void setResourceByIndex(Resources resources, int resourceId, int index) {
        inputs.put(index, resources.getResourceName(resourceId));
    }

    public void setPathByIndex(String path, int index) {
        inputs.put(index, path);
    }
}
