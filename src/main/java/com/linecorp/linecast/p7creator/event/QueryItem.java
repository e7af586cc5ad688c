/*
 * An immutable record of a key, a title, an update time and an optional list of integer-and-string
 * label pairs, all set once by a constructor and read through getters.
 */
package com.linecorp.linecast.p7creator.event;

import androidx.core.util.Pair;

import java.util.List;

public final class QueryItem {

    public final String key;

    public final String title;

    public final Long updatedAt;

    /**
     * Null unless the four-argument constructor supplied a list.
     */
    private  final List<Pair<Integer, String>> labels;

    /**
     * Leaves labels null, so getLabels returns null for items built here.
     */
    public QueryItem(String key, String title, Long updatedAt) {
        this.key = key;
        this.title = title;
        this.updatedAt = updatedAt;
        this.labels = null;
    }

    public QueryItem(String key, String title, Long updatedAt, List<Pair<Integer, String>> labels) {
        this.key = key;
        this.title = title;
        this.updatedAt = updatedAt;
        this.labels = labels;
    }

    public final String getKey() {
        return key;
    }

    public final String getTitle() {
        return title;
    }

    public final Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public final List<Pair<Integer, String>> getLabels() {
        return labels;
    }
}
