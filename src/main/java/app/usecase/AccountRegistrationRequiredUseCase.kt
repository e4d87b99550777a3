/*
 * The user must register an account when they are authenticated, their customer info is marked
 * registered, they are not e-commerce, and their account number list is empty.
 */
package app.usecase

import app.repository.UserRepository

class AccountRegistrationRequiredUseCase(
    private val userRepository: UserRepository,
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
    private val isUserECommerceUseCase: UserECommerceUseCase,
    private val getAccountNumberListUseCase: AccountNumberListUseCase
):
    AccountRegistrationRequired {
    override operator fun invoke(): Boolean {
        // Elvis binds tighter than &&, so missing customer info counts as unregistered;
        // short-circuiting skips the account list lookup once any earlier check fails.
        return isUserAuthenticatedUseCase.value() && userRepository.customerInfo?.registered ?: false && !isUserECommerceUseCase.value() && getAccountNumberListUseCase.invoke().isEmpty()
    }
}
