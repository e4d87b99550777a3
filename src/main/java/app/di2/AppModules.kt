/*
 * Groups the Koin modules for auth storage, data, logging and analytics into one object.
 */
package app.di2

import analyticsmodule.createAnalyticsModule
import datamodule.createDataModule
import loggingmodule.createLoggingModule
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import store.AuthStore
import storeimpl.AuthStoreImpl

/**
 * Singleton holding Koin modules.
 */
object AppModules {
	/**
	 * Yields one AuthStoreImpl per Koin container, and androidContext() needs the Android context
	 * to be registered with Koin.
	 */
	val authModule = module { single<AuthStore> { AuthStoreImpl(androidContext()) } }
	val dataModule = createDataModule()
	val loggingModule = createLoggingModule()
	val analyticsModule = createAnalyticsModule()
}
