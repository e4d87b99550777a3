package loggingmodule

import logging.CustomLoggingHandler
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin module of the app's logging: one [Logger], also served where a [CustomLoggingHandler]
 * is asked for.
 */
fun createLoggingModule(): Module = module {
    single { Logger(androidContext()) }
    single<CustomLoggingHandler> { get<Logger>() }
}
