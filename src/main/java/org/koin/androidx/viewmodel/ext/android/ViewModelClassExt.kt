@file:JvmName("ViewModelClassExtKt")

package org.koin.androidx.viewmodel.ext.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Koin 2.0's `getViewModel(clazz, qualifier, parameters)` call shape, handed on to Koin 2.2's
 * [ViewModelStoreOwner.getViewModel].
 */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = getViewModel(qualifier = qualifier, state = null, clazz = clazz, parameters = parameters)
