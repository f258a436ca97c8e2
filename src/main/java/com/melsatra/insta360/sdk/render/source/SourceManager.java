package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist a renderer shows: the sources in order, the current one, and the latch that is set
 * while the host loads it.
 */
public final class SourceManager {
    public List<DataSource> sources = new ArrayList<>();
    public DataSource current;
    public boolean active;
    public SourceHost host;
    public ResetListener resetListener;

    public SourceManager(SourceHost host) {
        this.host = host;
    }

    public int size() {
        return sources.size();
    }

    /**
     * Makes source current, adding it at the end when it is not listed yet, and loads it. Adding
     * the current source again reloads it.
     */
    public boolean add(DataSource source) {
        if (source == null) {
            return false;
        }
        if (!sources.contains(source)) {
            sources.add(source);
        }
        current = source;
        return host != null && host.apply();
    }

    /**
     * Lists source after the others without loading it.
     */
    public void append(DataSource source) {
        if (source != null) {
            sources.add(source);
        }
    }

    /**
     * The next source after the current one of the given type (any type for null), going round
     * the list; the current one itself when no other matches. Null when none matches.
     */
    public DataSource findSource(MediaType2 type) {
        int start = sources.indexOf(current);
        for (int i = 1; i <= sources.size(); i++) {
            DataSource source = sources.get((start + i) % sources.size());
            if (type == null || source.getType() == type) {
                return source;
            }
        }
        return null;
    }

    /**
     * Moves to and loads the source findSource gives for type.
     */
    public void setCurrentType(MediaType2 type) {
        DataSource next = findSource(type);
        if (next != null) {
            current = next;
            if (host != null) {
                host.apply();
            }
        }
    }

    /**
     * The source before the current one, going round the list; null for an empty list.
     */
    public DataSource previous() {
        if (sources.isEmpty()) {
            return null;
        }
        int index = sources.indexOf(current);
        return sources.get((Math.max(index, 0) + sources.size() - 1) % sources.size());
    }

    public void moveToPrevious() {
        DataSource previous = previous();
        if (previous != null) {
            current = previous;
            if (host != null) {
                host.apply();
            }
        }
    }

    /**
     * The current source has finished loading.
     */
    public void reset() {
        active = false;
        if (resetListener != null) {
            resetListener.reset();
        }
    }
}
