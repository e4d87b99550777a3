// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One message center message (the SDK's Message under its shortened name).
 */
public final class e_2 {

    private final String id;
    private final String title;
    private final String body;
    private final long sentDate;
    private volatile boolean read;

    /**
     * @param id       the message id.
     * @param title    the title shown in the list.
     * @param body     the message text.
     * @param sentDate when the message was sent, in milliseconds since the epoch.
     */
    public e_2(@NonNull String id, @Nullable String title, @Nullable String body, long sentDate) {
        this.id = id;
        this.title = title != null ? title : "";
        this.body = body != null ? body : "";
        this.sentDate = sentDate;
    }

    /**
     * The message id.
     */
    @NonNull
    public String l() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    public long getSentDate() {
        return sentDate;
    }

    public boolean isRead() {
        return read;
    }

    void markRead() {
        read = true;
    }

    @NonNull
    @Override
    public String toString() {
        return title;
    }
}
