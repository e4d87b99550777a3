package com.es.CEdev.managers;

import android.content.Context;

/**
 * Holds the parts list the user picked (by its criteria key) between the search and the parts
 * list screen.
 */
public class PartsListStore {

    private String criteriaKey;

    public PartsListStore(Context context) {
    }

    public synchronized void setCriteriaKey(String criteriaKey) {
        this.criteriaKey = criteriaKey;
    }

    /** The picked parts list's criteria key, or null when none is picked. */
    public synchronized String getCriteriaKey() {
        return criteriaKey;
    }

    /** Forgets the picked parts list. */
    public synchronized void clear() {
        criteriaKey = null;
    }
}
