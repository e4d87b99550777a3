package analyticsmodule

import analytics.Analytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin module of the app's analytics: one [Analytics] bound to the application.
 */
fun createAnalyticsModule(): Module = module {
    single { Analytics(androidContext()) }
}
