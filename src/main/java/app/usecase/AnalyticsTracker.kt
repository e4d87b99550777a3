package app.usecase

import analytics.Analytics

/**
 * Analytics as the use cases see it. The interface leaves nothing to implement; screens record
 * through the companion's shortcuts.
 */
interface AnalyticsTracker {

    companion object {

        /** Records a screen view. */
        @JvmStatic
        fun trackScreen(screenName: String) {
            Analytics.trackScreen(screenName)
        }
    }
}
