package app.locator

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

/**
 * Koin's Java access point (KoinJavaComponent) under its shortened name: c resolves an instance
 * now, g lazily.
 */
object a_2 {

    /** get */
    @JvmStatic
    fun <T : Any> c(clazz: Class<T>): T = KoinJavaComponent.get(clazz, null, null)

    /**
     * get, in the form Kotlin compiles a call with default arguments to: bit 1 of [mask] drops
     * [qualifier] and bit 2 drops [parameters].
     */
    @JvmStatic
    fun <T : Any> c(
        clazz: Class<T>,
        qualifier: Qualifier?,
        parameters: (() -> DefinitionParameters)?,
        mask: Int,
        marker: Any?
    ): T = KoinJavaComponent.get(
        clazz,
        if (mask and 2 != 0) null else qualifier,
        if (mask and 4 != 0) null else parameters
    )

    /** inject */
    @JvmStatic
    fun <T : Any> g(clazz: Class<T>): Lazy<T> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { c(clazz) }
}
