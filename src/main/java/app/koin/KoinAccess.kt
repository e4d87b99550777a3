package app.koin

import android.content.ComponentCallbacks
import om.a_2
import om.c_2
import pm.d_2

/**
 * Helper to access Koin from [ComponentCallbacks]
 */
fun ComponentCallbacks.getKoin(): a_2 {
    // Components of type c_2 supply their own instance; others use d_2.b.a(), like
    // ServiceLocator.koin.
    return if (this is c_2) {
        this.a()
    } else {
        d_2.b.a()
    }
}
