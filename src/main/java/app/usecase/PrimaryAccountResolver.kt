/*
 * Picks the account using the same order as AccountNumberResolver, but returns the Account itself.
 * Each call reads customer info again through the provider.
 */
package app.usecase

import app.collections.ListUtils
import com.selveno.domain.models.userInfo.Account

class PrimaryAccountResolver(private val getCustomerInfoDataUseCase: CustomerInfoProvider) : PrimaryAccountProvider {
    override operator fun invoke(): Account? {

        // The primary and secondary accounts are chosen only when their account number is
        // non-null.
        return if (getCustomerInfoDataUseCase.invoke()?.primaryAccount?.accountNumber !=null)
        {
            getCustomerInfoDataUseCase.invoke()?.primaryAccount
        }
        else if (getCustomerInfoDataUseCase.invoke()?.secondaryAccount?.accountNumber != null)
        {
            getCustomerInfoDataUseCase.invoke()?.secondaryAccount

        }
        else if (!getCustomerInfoDataUseCase.invoke()?.accounts.isNullOrEmpty())
        {
            getCustomerInfoDataUseCase.invoke()?.accounts?.let { ListUtils.firstAccount(it) }
        }
        else
        {
            null
        }
    }
}
