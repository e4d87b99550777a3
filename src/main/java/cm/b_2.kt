package cm

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

/**
 * Koin's Android context access under its shortened name; b gives the Context declared with
 * androidContext() when Koin was started.
 */
object b_2 {

    /** androidContext */
    @JvmStatic
    fun b(scope: Scope): Context = scope.androidContext()
}
