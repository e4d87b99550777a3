package org.koin.androidx.viewmodel.scope

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/**
 * The view model of [clazz] for [owner] from this scope, in the argument order of Koin 2.0
 * (owner, class, qualifier, parameters); hands on to Koin 2.2's getViewModel.
 */
fun <T : ViewModel> Scope.getViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
): T = getViewModel(qualifier, emptyState(), { ViewModelOwner.from(owner) }, clazz, parameters)
