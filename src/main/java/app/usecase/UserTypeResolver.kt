/*
 * Classifies the user from two synchronous flags.
 */
package app.usecase

import model.AccountType

class UserTypeResolver(
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
    private val isUserECommerceUseCase: UserECommerceUseCase
) : UserTypeProvider {
    override operator fun invoke(): AccountType {
        // Authentication is checked first, so an unauthenticated user is GUEST even when the
        // e-commerce flag is true. An authenticated user is E_COMMERCE when that flag is set,
        // otherwise PROFILE.
        return when {
            !isUserAuthenticatedUseCase.value() -> {
                //unAuthenticated
                AccountType.GUEST
            }
            isUserECommerceUseCase.value() -> {
                AccountType.E_COMMERCE
            }
            else -> {
                AccountType.PROFILE
            }
        }

    }
}
