package paymentusecase

import app.contractor.ContractorAssistController
import io.reactivex.rxjava3.core.Single
import model.MerchantCredentials
import paymentmodel.PaymentSummary
import service.AuthorizeNetRepository

/**
 * The token of the hosted payment form for a payment summary, for the signed-in user (or the
 * email a guest entered).
 */
class GetPaymentsPageFormTokenUseCase(
    private val repository: AuthorizeNetRepository,
    private val merchantCredentials: MerchantCredentials,
    private val controller: ContractorAssistController
) {

    fun getPaymentsPageFormToken(paymentSummary: PaymentSummary, email: String?): Single<String> {
        if (paymentSummary.orders.isEmpty()) {
            return Single.error(IllegalStateException("The payment summary has no orders"))
        }
        return repository.requestToken(merchantCredentials, controller.getUserId(), email ?: "")
    }
}
