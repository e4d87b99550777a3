package com.selveno.presentation.activity.landingpage;

import app.locator.ServiceLocator;
import app.repository.RelayState;

/**
 * Static access to the session's cache for the landing pages.
 */
final class SessionPreferences {

    private SessionPreferences() {
    }

    /**
     * Clears the cached session data, as RelayState.clearCache does.
     */
    static void clearCache() {
        ServiceLocator.get(RelayState.class).clearCache();
    }
}
