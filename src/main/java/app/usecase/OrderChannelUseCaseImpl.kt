/*
 * Combines the e-commerce check with the web-only check, in both asynchronous and immediate forms.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles

/** Combines the e-commerce and web-only checks. */
class OrderChannelUseCaseImpl(
    private val isUserECommerceUseCase: UserECommerceUseCase,
    private val isUserAWebOnlyCustomerUseCase: ValidationStateSource,
) : OrderChannelUseCase {

    override fun invoke(): Single<Boolean> {
        val singleSource = Singles.zip(
            isUserECommerceUseCase(),
            isUserAWebOnlyCustomerUseCase(),
        )

        // True only for an e-commerce user who is not web-only. For example, (true, false) gives
        // true, while (true, true) and (false, false) give false.
        return singleSource.map { (isECommerce, isWeb) -> isECommerce && !isWeb }
    }

    /**
     * The && short-circuits, so the web-only check is skipped when the user is not e-commerce. The
     * Single form above always subscribes to both.
     */
    override fun value(): Boolean =
        isUserECommerceUseCase.value() && !isUserAWebOnlyCustomerUseCase.value()
}
