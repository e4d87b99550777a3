// Stand-in for the Google Places SDK compatibility library (places-compat), which no reachable
// package registry serves.
package com.google.android.libraries.places.compat;

/**
 * Limits which kinds of places autocomplete suggests.
 */
public final class AutocompleteFilter {

    /** No limit: every kind of place. */
    public static final int TYPE_FILTER_NONE = 0;
    /** Only places with a precise street address. */
    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    /**
     * Builds a filter; without a type it limits nothing.
     */
    public static final class Builder {

        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
