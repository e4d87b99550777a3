/*
 * Resolves an account number from customer info by falling back in order: the primary account's
 * number, then the secondary account's, then the number of the account that ListUtils.firstAccount
 * picks.
 */
package app.usecase

import app.collections.ListUtils

class AccountNumberResolver(private val getCustomerInfoDataUseCase: CustomerInfoProvider) : AccountNumberProvider {
    override operator fun invoke(): String? {
        return getCustomerInfoDataUseCase.invoke()?.primaryAccount?.accountNumber?.let {
            getCustomerInfoDataUseCase.invoke()?.primaryAccount?.accountNumber.toString()
        } ?: getCustomerInfoDataUseCase.invoke()?.secondaryAccount?.accountNumber?.let {
            getCustomerInfoDataUseCase.invoke()?.secondaryAccount?.accountNumber.toString()
        } ?: getCustomerInfoDataUseCase.invoke()?.accounts?.takeIf { it.isNotEmpty() }?.let {
            getCustomerInfoDataUseCase.invoke()?.accounts?.let { accounts -> ListUtils.firstAccount(accounts) }?.accountNumber?.toString()
        }
    }
}
