/*
 * Combines three use cases into one flag that is true only when the user is authenticated, the
 * account number list is empty and the user is e-commerce. invoke wraps the already computed
 * value() in a Single.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

class AccountEligibilityChecker(
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
    private val getAccountNumberListUseCase: AccountNumberListUseCase,
    private val isUserECommerceUseCase: UserECommerceUseCase
) : ValidationStateSource {

    override fun invoke() = Single.just(value())

    override fun value() = isUserAuthenticatedUseCase.value() &&
            getAccountNumberListUseCase.invoke().isEmpty() &&
            isUserECommerceUseCase.value()
}
