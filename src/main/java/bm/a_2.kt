package bm

import android.content.ComponentCallbacks
import app.koin.getKoin

/**
 * Koin access for Android components under its shortened name; a gives the container of an
 * activity, service or application.
 */
object a_2 {

    /** getKoin */
    @JvmStatic
    fun a(component: ComponentCallbacks): om.a_2 = component.getKoin()
}
