package gm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Resolves the Koin-declared view model of a class for an activity or fragment, kept in that
 * owner's ViewModelStore.
 */
object ViewModelResolver {

    @JvmStatic
    fun <T : Any> getViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: (() -> DefinitionParameters)?
    ): T {
        @Suppress("UNCHECKED_CAST")
        val viewModelClass = clazz as KClass<ViewModel>
        @Suppress("UNCHECKED_CAST")
        return owner.getViewModel(qualifier = qualifier, clazz = viewModelClass, parameters = parameters) as T
    }
}
