// Stand-in for the GrowingIO analytics SDK's definition fetcher (not served): there is no analytics server, so it finds no definitions.
package com.growingio.android.sdk.task;

import com.growingio.android.sdk.model.EventDefinition;

import java.util.ArrayList;
import java.util.List;

public class ConfigFetcher {
    public List<EventDefinition> fetchDefinitions() {
        return new ArrayList<>();
    }
}
