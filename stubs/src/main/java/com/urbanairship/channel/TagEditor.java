// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.channel;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects tag additions and removals and applies them together with {@link #c()}.
 */
public final class TagEditor {

    private final Set<String> target;
    private final Set<String> toAdd = new LinkedHashSet<>();
    private final Set<String> toRemove = new LinkedHashSet<>();

    TagEditor(@NonNull Set<String> target) {
        this.target = target;
    }

    /**
     * Adds a tag; a later removal of the same tag in this edit wins.
     */
    @NonNull
    public TagEditor a(@NonNull String tag) {
        toRemove.remove(tag);
        toAdd.add(tag);
        return this;
    }

    /**
     * Removes a tag; a later addition of the same tag in this edit wins.
     */
    @NonNull
    public TagEditor e(@NonNull String tag) {
        toAdd.remove(tag);
        toRemove.add(tag);
        return this;
    }

    /**
     * Applies the collected changes.
     */
    public void c() {
        synchronized (target) {
            target.removeAll(toRemove);
            target.addAll(toAdd);
        }
    }
}
