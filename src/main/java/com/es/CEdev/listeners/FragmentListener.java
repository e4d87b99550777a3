package com.es.CEdev.listeners;

/**
 * Callbacks the older fragments send their host activity, named by the fragment's tag: shown and
 * hidden (resumed and paused), ready (view created) and paused, changed (became the current
 * page), plus results of their actions. Every callback is optional.
 */
public interface FragmentListener extends FragmentLifecycleListener {

    default void onFragmentShown(String tag) {
    }

    default void onFragmentHidden(String tag) {
    }

    default void onFragmentReady(String tag) {
    }

    default void onFragmentPaused(String tag) {
    }

    default void onFragmentChanged(String tag) {
    }

    /** A save the fragment started has ended; true when it succeeded. */
    default void onSaveResult(Boolean saved) {
    }

    /** A flag the fragment manages changed. */
    default void onFlagChanged(Boolean flag) {
    }

    /** The fragment finished its task; true when the screen should close. */
    default void onResult(Boolean close) {
    }
}
