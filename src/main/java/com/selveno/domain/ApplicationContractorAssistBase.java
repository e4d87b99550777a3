package com.selveno.domain;

import android.app.Activity;
import android.app.Application;

/**
 * Root Application type of the app: remembers the activity last brought to the foreground so that
 * code holding only a Context (web view clients, loaders) can reach it.
 */
public abstract class ApplicationContractorAssistBase extends Application {

    /**
     * The activity most recently resumed, or null before any activity has resumed. Subclasses set
     * it from their lifecycle callbacks.
     */
    protected Activity currentActivity;

    /**
     * Returns the activity most recently resumed, or null when none has resumed yet.
     */
    public Activity currentActivity() {
        return currentActivity;
    }

    /**
     * Hook for app-wide events named by a string. The base implementation ignores them.
     */
    public void handleEvent(String event) {
    }
}
