/*
 * Serializable description of a shader filter: a factory name, input image references and a
 * parameter map. createFilter builds the filter through FilterFactory, binds each listed image to
 * the matching input slot when the filter takes multiple inputs, and then applies the parameters.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.android.gpuimage.filter.factory.FilterFactory;
import com.melsatra.android.gpuimage.multiinput.MultiInputFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FilterParam implements Serializable {

    private String filterName;
    private List<String> bitmapPaths;
    private Map<String, Object> params;

    public FilterParam() {
        this.params = new HashMap<>();
    }

    public final ShaderFilter createFilter(Context context) {
        ShaderFilter shaderFilter = FilterFactory.create(context, filterName);
        // A null filter from the factory is returned as is, with no images or params applied.
        if (shaderFilter != null) {
            if (shaderFilter instanceof MultiInputFilter) {
                MultiInputFilter multiInputFilter = (MultiInputFilter) shaderFilter;
                // Slot i takes list position i, and bitmapPaths must be non-null for multi-input
                // filters.
                for (int i = 0; i < bitmapPaths.size(); i++) {
                    String bitmapPath = bitmapPaths.get(i);
                    // "res_<id>" entries point to Android resources instead of file paths
                    if (bitmapPath.startsWith("res_")) {
                        // For example "res_2131230" yields resource id 2131230; a non-numeric
                        // suffix makes parseInt throw NumberFormatException.
                        int resourceId = Integer.parseInt(bitmapPath.replace("res_", ""));
                        multiInputFilter.setResourceByIndex(context.getResources(), resourceId, i);
                    } else {
                        multiInputFilter.setPathByIndex(bitmapPath, i);
                    }
                }
            }
            // Params are set after the images, for single-input and multi-input filters alike.
            shaderFilter.setParams(params);
        }
        return shaderFilter;
    }

    @Override
    public final String toString() {
        return "FilterParam{" + "mFilterName='" + filterName + '\'' + ", mBitmapPath=" + bitmapPaths + '}';
    }
}
