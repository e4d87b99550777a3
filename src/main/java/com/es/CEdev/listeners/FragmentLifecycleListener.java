package com.es.CEdev.listeners;

/**
 * Callbacks a hosted fragment sends its activity: it was attached to or detached from the screen
 * (named by a tag the fragment chooses), and its loading state changed. Every callback is
 * optional.
 */
public interface FragmentLifecycleListener {

    default void onFragmentAttached(String tag) {
    }

    default void onFragmentDetached(String tag) {
    }

    /** True while the fragment loads, false once it finished. */
    default void onLoadingChanged(Boolean loading) {
    }
}
