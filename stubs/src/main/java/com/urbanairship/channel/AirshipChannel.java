// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This device's push channel and its tags (kept in memory).
 */
public final class AirshipChannel {

    private final Set<String> tags = new LinkedHashSet<>();

    /**
     * The channel id. A channel is created by registering with the Airship service, which this
     * stand-in does not reach, so there is no channel id and this returns null.
     */
    @Nullable
    public String H() {
        return null;
    }

    /**
     * Adds a tag to the channel.
     */
    public void addTag(@NonNull String tag) {
        synchronized (tags) {
            tags.add(tag);
        }
    }

    /**
     * A copy of the channel's tags.
     */
    @NonNull
    public Set<String> getTags() {
        synchronized (tags) {
            return new LinkedHashSet<>(tags);
        }
    }
}
