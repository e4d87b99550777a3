/*
 * Registers AuthenticationViewModel with Koin, building it from the Android context and four
 * dependencies resolved from the graph.
 */
package app.auth

import app.account.Account2 as Account
import org.koin.android.ext.koin.androidContext
import com.authentication.presentation.auth0.AuthenticationViewModel
import events.AuthEventFacade
import events.GetUserActionDispatcher
import logging.Logger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val authenticationModule = module {
    viewModel {
        // Arguments are positional and must follow the constructor order; each get resolves an
        // unqualified definition of its class, failing when none is registered.
        AuthenticationViewModel(
            androidContext(),
            get(clazz = Account::class, qualifier = null, parameters = null),
            get(clazz = AuthEventFacade::class, qualifier = null, parameters = null),
            get(clazz = GetUserActionDispatcher::class, qualifier = null, parameters = null),
            get(clazz = Logger::class, qualifier = null, parameters = null),
        )
    }
}
