/*
 * Fetches event definitions on a background thread, then on the UI thread replaces the owner's
 * definitions and refreshes its cache and filters.
 */
package com.growingio.android.sdk.task;

import android.os.AsyncTask;

import com.growingio.android.sdk.model.EventDefinition;

import java.util.List;

class DataLoadTask extends AsyncTask<Void, Void, List<EventDefinition>> {

    final DefinitionManager owner;

    DataLoadTask(DefinitionManager mgr) {
        owner = mgr;
    }

    protected List<EventDefinition> doInBackground(Void[] params) {
        ConfigFetcher fetcher = new ConfigFetcher();
        return fetcher.fetchDefinitions();
    }

    protected void onPostExecute(List<EventDefinition> result) {
        super.onPostExecute(result);
        owner.definitions.clear();
        owner.definitions.addAll(result);
        // Runs after the list is replaced, so the cache and filters are built from the new
        // definitions; the listener hears last.
        owner.updateCache();
        owner.updateFilters();
        if (owner.listener != null) {
            owner.listener.onLoaded();
            owner.onListenerNotified();
        }
    }
}
