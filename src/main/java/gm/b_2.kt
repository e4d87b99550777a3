package gm

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Koin view model access under its shortened name; b hands on to
 * [ViewModelResolver.getViewModel].
 */
object b_2 {

    /** getViewModel */
    @JvmStatic
    fun <T : Any> b(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: (() -> DefinitionParameters)?
    ): T = ViewModelResolver.getViewModel(owner, clazz, qualifier, parameters)
}
