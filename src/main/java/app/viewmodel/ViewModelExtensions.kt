package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Resolves a [ViewModel] of [clazz] for [owner] from the root scope.
 */
fun <T : ViewModel> Koin.getViewModel(
	owner: ViewModelStoreOwner,
	clazz: KClass<T>,
	qualifier: Qualifier?,
	parameters: (() -> DefinitionParameters)?
): T = _scopeRegistry.rootScope.getViewModel(owner, clazz, qualifier, parameters)
