package app.usecase

import app.repository.ExpressOrderSource

/** Loads the account numbers for the current customer. */
class AccountNumberListUseCaseImpl(
    private val ordersRepository: ExpressOrderSource,
    private val getCustomerInfoDataUseCase: CustomerInfoProvider,
) : AccountNumberListUseCase {
    /**
     * When customer info is null, null account ids are passed to the repository.
     */
    override fun invoke(): List<Int>? =
        ordersRepository.getAccountIds(getCustomerInfoDataUseCase()?.accounts.orEmpty())
}
