package application

import app.auth.authenticationModule
import com.es.CEdev.MainApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import app.di.module as diModule
import app.di2.AppModules as DataModules
import app.di4.AppModules as AuthModules

/**
 * The one base Application class: starts Koin with the app's modules and offers session tracking
 * for debug builds.
 */
open class BaseApplication : MainApplication() {

    /**
     * The token tracking was started with, or null while tracking is off.
     */
    var trackingToken: String? = null
        private set

    override fun onCreate() {
        super.onCreate()
        startDependencyInjection()
    }

    /**
     * Starts Koin with the application context and every module of the app. A container left over
     * from an earlier Application instance in the same process is stopped first, so the new one is
     * bound to this context.
     */
    protected open fun startDependencyInjection() {
        if (GlobalContext.getOrNull() != null) {
            stopKoin()
        }
        startKoin {
            androidContext(this@BaseApplication)
            modules(
                listOf(
                    diModule,
                    DataModules.authModule,
                    DataModules.dataModule,
                    DataModules.loggingModule,
                    DataModules.analyticsModule,
                    AuthModules.authModule,
                    authenticationModule
                )
            )
        }
    }

    /**
     * Starts session tracking for the given session token: crash reports from now on carry the
     * token's session marker and are collected. Calling it again replaces the token.
     */
    open fun startTracking(token: String?) {
        trackingToken = token
        if (FirebaseApp.getApps(this).isNotEmpty()) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)
            crashlytics.setCustomKey("tracking_session", (token ?: "").hashCode().toString())
            crashlytics.log("Session tracking started")
        }
    }
}
