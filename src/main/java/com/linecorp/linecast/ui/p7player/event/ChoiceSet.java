/*
 * Immutable-reference holder for a name, a description and options, each pairing an integer with a
 * string.
 */
package com.linecorp.linecast.ui.p7player.event;

import androidx.core.util.Pair;

import java.util.List;

public final class ChoiceSet {
    public final String name;
    public final String description;
    public final List<Pair<Integer, String>> options;

    public ChoiceSet(String name, String description, List<Pair<Integer, String>> options) {
        this.name = name;
        this.description = description;
        this.options = options;
    }
}
