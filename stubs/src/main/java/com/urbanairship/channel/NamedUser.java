// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The named user this device is associated with, and its tags and tag groups (kept in memory).
 */
public final class NamedUser {

    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, Set<String>> tagGroups = new LinkedHashMap<>();

    /**
     * The named user id; null, because no id has been associated with this device.
     */
    @Nullable
    public String F() {
        return null;
    }

    /**
     * Starts editing the tag groups.
     */
    @NonNull
    public TagGroupsEditor C() {
        return new TagGroupsEditor(tagGroups);
    }

    /**
     * Starts editing the tags.
     */
    @NonNull
    public TagEditor D() {
        return new TagEditor(tags);
    }

    /**
     * A copy of the current tags.
     */
    @NonNull
    public Set<String> getTags() {
        synchronized (tags) {
            return new LinkedHashSet<>(tags);
        }
    }

}
