// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.channel;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects changes to tag groups (a group name with its set of tags) and applies them together
 * with {@link #c()}.
 */
public final class TagGroupsEditor {

    private final Map<String, Set<String>> target;
    private final Map<String, Set<String>> toSet = new LinkedHashMap<>();

    TagGroupsEditor(@NonNull Map<String, Set<String>> target) {
        this.target = target;
    }

    /**
     * Makes the tag the only tag of the group.
     */
    @NonNull
    public TagGroupsEditor f(@NonNull String group, @NonNull String tag) {
        Set<String> tags = new LinkedHashSet<>();
        tags.add(tag);
        toSet.put(group, tags);
        return this;
    }

    /**
     * Applies the collected changes.
     */
    public void c() {
        synchronized (target) {
            target.putAll(toSet);
        }
    }
}
