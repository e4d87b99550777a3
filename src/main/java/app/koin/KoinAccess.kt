package app.koin

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * Helper to access Koin from [ComponentCallbacks]
 */
fun ComponentCallbacks.getKoin(): Koin {
    // Components of type KoinComponent supply their own instance; others use GlobalContext.get(), like
    // ServiceLocator.koin.
    return if (this is KoinComponent) {
        this.getKoin()
    } else {
        GlobalContext.get()
    }
}
