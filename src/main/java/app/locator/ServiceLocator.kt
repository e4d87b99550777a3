/*
 * Gives static, Java-callable access to dependencies held by the global Koin instance. Every
 * lookup ends in get(clazz, qualifier, parameters), which turns the Java class into a KClass and
 * asks the Koin instance returned by koin(). The lazy variants only wrap that call, so resolution
 * waits until the first read of value. Koin has to be started before any direct lookup or first
 * lazy read, because GlobalContext.get() has no instance to return before that.
 */
package app.locator

import core.LazyValue
import kotlin.reflect.KClass
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import kotlin.Lazy

object ServiceLocator {
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T {
        return get(clazz, null, null)
    }

    @JvmStatic
    fun <T : Any> get(clazz: Class<T>, qualifier: org.koin.core.qualifier.Qualifier?, defaultValue: (() -> org.koin.core.parameter.DefinitionParameters)?): T {
        val jClass: KClass<T> = clazz.kotlin
        val koin = koin()
        val result = koin.get(jClass, qualifier, defaultValue) as T?
        return result ?: koin().get<T>(jClass, qualifier, defaultValue) as T
    }

    @JvmStatic
    fun <T : Any> lazyGet(clazz: Class<T>): Lazy<T> {
        return lazyGet(clazz, null, null)
    }

    @JvmStatic
    fun <T : Any> lazyGet(
        clazz: Class<T>,
        qualifier: org.koin.core.qualifier.Qualifier?,
        defaultValue: (() -> org.koin.core.parameter.DefinitionParameters)?
    ): Lazy<T> {
        // NONE mode takes no lock, so the first read must not race with another thread. Unlike
        // inject, it does not go through the synchronized LocatorLazy.
        return lazy(LazyThreadSafetyMode.NONE) {
            get(clazz, qualifier, defaultValue)
        }
    }

    @JvmStatic
    fun koin(): Koin {
        return GlobalContext.get()
    }

    /**
     * Same as get(clazz); the name used by older callers.
     */
    @JvmStatic
    fun <T : Any> getService(clazz: Class<T>): T {
        return get(clazz)
    }

    /**
     * Resolved on first getValue(), like lazyGet, and safe to read from any thread.
     */
    @JvmStatic
    fun <T : Any> inject(clazz: Class<T>): Lazy<T> {
        return inject(clazz, null, null)
    }

    @JvmStatic
    fun <T : Any> inject(
        clazz: Class<T>,
        qualifier: org.koin.core.qualifier.Qualifier?,
        defaultValue: (() -> org.koin.core.parameter.DefinitionParameters)?
    ): Lazy<T> {
        return LocatorLazy { get(clazz, qualifier, defaultValue) }
    }

    @JvmStatic
    fun <T : Any> lazy(clazz: Class<T>): Lazy<T> {
        // Despite its name, this goes through inject, so it returns the synchronized LocatorLazy
        // and not lazyGet's unlocked lazy.
        return inject(clazz, null, null)
    }

    @JvmStatic
    fun <T : Any> getLazy(clazz: Class<T>): LazyValue<T> {
        // The same LocatorLazy serves callers that expect core.LazyValue instead of kotlin.Lazy.
        return LocatorLazy { get(clazz, null, null) }
    }

    /**
     * Thread-safe lazy lookup; a kotlin.Lazy under each of the names callers use for it.
     */
    private class LocatorLazy<T>(initializer: () -> T) : Lazy<T>, LazyValue<T> {
        /**
         * SYNCHRONIZED runs the initializer at most once, even when several threads read value at
         * the same time.
         */
        private val delegate: Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)

        override val value: T
            get() = delegate.value

        /**
         * This turns true only once value has been computed.
         */
        override fun isInitialized(): Boolean = delegate.isInitialized()
    }
}
