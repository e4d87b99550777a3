package om

import org.koin.core.component.KoinComponent

/**
 * Koin component under its shortened name: a gives the container this component resolves from.
 */
interface c_2 : KoinComponent {
    /** getKoin */
    fun a(): a_2 = a_2(getKoin())
}
