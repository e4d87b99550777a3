package com.es.CEdev.utils;

import android.content.Context;

/**
 * Keeps the application context of the process once a controller has been created, so helpers
 * without a context of their own can reach resources.
 */
public class ContextHelper {

    private static Context applicationContext;

    /**
     * Records the application context of the given context. Passing null changes nothing.
     */
    public ContextHelper(Context context) {
        if (context != null) {
            synchronized (ContextHelper.class) {
                applicationContext = context.getApplicationContext() != null
                        ? context.getApplicationContext()
                        : context;
            }
        }
    }
}
