// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.channel.AirshipChannel;

/**
 * Push settings of this device; hands channel questions on to the channel.
 */
public final class PushManager {

    private final AirshipChannel channel;

    public PushManager(@NonNull AirshipChannel channel) {
        this.channel = channel;
    }

    /**
     * Adds a tag to this device's channel.
     */
    public void E(@NonNull String tag) {
        channel.addTag(tag);
    }

    /**
     * The channel id push is delivered to; null while no channel exists.
     */
    @Nullable
    public String z() {
        return channel.H();
    }
}
