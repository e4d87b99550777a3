// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.json;

/**
 * Thrown when a json value does not have the shape a reader expects.
 */
public class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
