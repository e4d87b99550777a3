package com.selveno.presentation.activity.landingpage;

import app.locator.ServiceLocator;
import logging.Logger;

/**
 * Static access to the app's Logger for the landing pages.
 */
final class AppLog {

    private AppLog() {
    }

    /**
     * Logs the message under the tag at the given level ('v', 'd', 'i', 'w', 'e').
     */
    static void log(String tag, char level, String message) {
        ServiceLocator.get(Logger.class).log(tag, level, message);
    }
}
