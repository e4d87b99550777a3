package om

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/**
 * Koin container under its shortened name: d resolves a definition, h gives the scope registry.
 */
class a_2(private val koin: Koin) {

    /** get */
    fun <T : Any> d(clazz: KClass<T>, qualifier: Qualifier?, parameters: (() -> DefinitionParameters)?): T =
        koin.get(clazz, qualifier, parameters)

    /** scopeRegistry */
    @OptIn(KoinInternal::class)
    fun h(): Registry = Registry(koin.scopeRegistry)

    /** Scope registry of the container; j gives its root scope. */
    class Registry(private val registry: ScopeRegistry) {
        /** rootScope */
        fun j(): RootScope = RootScope(registry.rootScope)
    }

    /** Root scope of the container; h resolves a definition in it. */
    class RootScope(private val scope: Scope) {
        /** get */
        fun <T : Any> h(clazz: KClass<T>, qualifier: Qualifier?, parameters: (() -> DefinitionParameters)?): T =
            scope.get(clazz, qualifier, parameters)
    }
}
