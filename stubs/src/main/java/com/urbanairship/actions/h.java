// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The value of one action carried by a push message (the SDK's ActionValue under its shortened
 * name): a string, number, boolean, json object or json array as it came in the push payload.
 */
public final class h {

    @Nullable
    private final Object value;

    /**
     * @param value a String, Number, Boolean, org.json JSONObject or JSONArray, or null.
     */
    public h(@Nullable Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /**
     * Gives the value when it is a string, otherwise null.
     */
    @Nullable
    public String a() {
        return value instanceof String ? (String) value : null;
    }

    /**
     * The json text of the value: a quoted string, a number, a json object or array, or null.
     */
    @NonNull
    @Override
    public String toString() {
        if (value == null) {
            return JSONObject.NULL.toString();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || (o instanceof h && toString().equals(o.toString()));
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
