/*
 * Implements AccountNumberUseCase with no body of its own, keeping the account-list and user-id
 * sources.
 */
package app.usecase

import usecase.AccountNumberUseCase

class AccountNumberUseCaseImpl(
    private val getAccountNumberListUseCase: AccountNumberListUseCase,
    private val getUserCurrentAccountNumberUseCase: UserIdProvider,
) : AccountNumberUseCase
