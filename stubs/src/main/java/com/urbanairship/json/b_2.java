// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable json map (the SDK's JsonMap under its shortened name), built with {@link #u()}.
 */
public final class b_2 {

    private final Map<String, JsonValue> entries;

    private b_2(Map<String, JsonValue> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /**
     * Starts a new map builder.
     */
    @NonNull
    public static Builder u() {
        return new Builder();
    }

    /**
     * Gives the value under the key, or json null when the map does not hold it.
     */
    @NonNull
    public JsonValue x(@NonNull String key) {
        JsonValue value = entries.get(key);
        return value != null ? value : JsonValue.NULL;
    }

    /**
     * Gives this map as a json value.
     */
    @NonNull
    public JsonValue i() {
        return new JsonValue(this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || (o instanceof b_2 && entries.equals(((b_2) o).entries));
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, JsonValue> entry : entries.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(JSONObject.quote(entry.getKey())).append(':').append(entry.getValue());
        }
        return json.append('}').toString();
    }

    /**
     * Collects entries for a new json map.
     */
    public static final class Builder {

        private final Map<String, JsonValue> entries = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * Puts the value under the key; a null or json-null value removes the key instead.
         */
        @NonNull
        public Builder f(@NonNull String key, @Nullable JsonValue value) {
            if (value == null || !value.p()) {
                entries.remove(key);
            } else {
                entries.put(key, value);
            }
            return this;
        }

        /**
         * Builds the map.
         */
        @NonNull
        public b_2 a() {
            return new b_2(entries);
        }
    }
}
