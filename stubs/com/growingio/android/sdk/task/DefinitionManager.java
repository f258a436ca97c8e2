// Stand-in for the GrowingIO analytics SDK's event definition manager (not served): the list DataLoadTask fills, by id and unarchived.
package com.growingio.android.sdk.task;

import com.growingio.android.sdk.model.EventDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefinitionManager {
    public interface Listener {
        void onLoaded();
    }

    final List<EventDefinition> definitions = new ArrayList<>();
    final Map<String, EventDefinition> cache = new HashMap<>();
    final List<EventDefinition> filters = new ArrayList<>();
    Listener listener;

    void updateCache() {
        cache.clear();
        for (EventDefinition definition : definitions) {
            cache.put(definition.eventId, definition);
        }
    }

    void updateFilters() {
        filters.clear();
        for (EventDefinition definition : definitions) {
            if (!definition.archived) {
                filters.add(definition);
            }
        }
    }

    /** the listener is told once */
    void onListenerNotified() {
        listener = null;
    }
}
