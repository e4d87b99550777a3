// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.push;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.actions.h;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A received push message (the SDK's PushMessage under its shortened name), read from the push
 * payload's extras.
 */
public final class k {

    /** Extra holding the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    /** Extra holding the notification title. */
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    /** Extra holding the actions as a json object of action name to value. */
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    /** Extra holding the id of the message center message the push announces. */
    public static final String EXTRA_RICH_PUSH_ID = "_uamid";

    @NonNull
    private final Bundle extras;

    public k(@Nullable Bundle extras) {
        this.extras = extras != null ? new Bundle(extras) : new Bundle();
    }

    /**
     * The alert text, or null when the push has none.
     */
    @Nullable
    public String h() {
        return extras.getString(EXTRA_ALERT);
    }

    /**
     * The actions of the push by name; empty when there are none or the payload is not a json
     * object.
     */
    @NonNull
    public Map<String, h> l() {
        Map<String, h> actions = new HashMap<>();
        String json = extras.getString(EXTRA_ACTIONS);
        if (json == null || json.isEmpty()) {
            return actions;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                actions.put(name, new h(object.get(name)));
            }
        } catch (JSONException e) {
            actions.clear();
        }
        return actions;
    }

    /**
     * The notification title, or null.
     */
    @Nullable
    public String getTitle() {
        return extras.getString(EXTRA_TITLE);
    }

    /**
     * The id of the message center message this push announces, or null.
     */
    @Nullable
    public String getRichPushMessageId() {
        return extras.getString(EXTRA_RICH_PUSH_ID);
    }

    @NonNull
    @Override
    public String toString() {
        return "PushMessage{alert=" + h() + ", actions=" + extras.getString(EXTRA_ACTIONS) + "}";
    }
}
