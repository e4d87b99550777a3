// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

/**
 * Listens for changes of the message center inbox (the SDK's InboxListener under its shortened
 * name).
 */
public interface d_2 {

    /**
     * Called on the main thread after messages were added, read or deleted.
     */
    void a();
}
