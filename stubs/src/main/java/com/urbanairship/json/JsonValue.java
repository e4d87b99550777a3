// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * An immutable json value: json null or a json map (the only kinds the app builds and reads).
 */
public final class JsonValue {

    /** The json null value; what a map gives for a key it does not hold. */
    static final JsonValue NULL = new JsonValue(null);

    @Nullable
    private final b_2 map;

    JsonValue(@Nullable b_2 map) {
        this.map = map;
    }

    /**
     * Tells whether this value is a json map.
     */
    public boolean p() {
        return map != null;
    }

    /**
     * Gives this value as a json map, or an empty map when it is not one.
     */
    @NonNull
    public b_2 v() {
        return map != null ? map : b_2.u().a();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonValue)) {
            return false;
        }
        JsonValue that = (JsonValue) o;
        return map == null ? that.map == null : map.equals(that.map);
    }

    @Override
    public int hashCode() {
        return map == null ? 0 : map.hashCode();
    }

    /**
     * The json text of this value, e.g. {@code {"custom":{}}} or {@code null}.
     */
    @NonNull
    @Override
    public String toString() {
        return map == null ? JSONObject.NULL.toString() : map.toString();
    }
}
