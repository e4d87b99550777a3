// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;

/**
 * The message center (the SDK's MessageCenter under its shortened name): holds the inbox.
 */
public final class f_2 {

    private static f_2 shared;

    private final Inbox inbox = new Inbox();

    private f_2() {
    }

    /**
     * The shared message center, made on first use.
     */
    @NonNull
    public static synchronized f_2 w() {
        if (shared == null) {
            shared = new f_2();
        }
        return shared;
    }

    /**
     * The inbox.
     */
    @NonNull
    public Inbox r() {
        return inbox;
    }
}
