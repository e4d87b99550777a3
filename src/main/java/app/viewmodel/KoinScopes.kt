package app.viewmodel

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.registry.ScopeRegistry

/** The registry of this container's scopes (its root scope among them), under its Koin 2.0 name. */
@OptIn(KoinInternal::class)
internal val Koin._scopeRegistry: ScopeRegistry
    get() = scopeRegistry
