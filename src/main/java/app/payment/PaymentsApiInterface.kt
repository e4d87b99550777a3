/*
 * Retrofit declarations for the QR payment calls. Each call posts a body and returns the raw
 * Response in a Single so callers check the status themselves. The paths start with a slash, so
 * they resolve against the base URL's host and drop any path in it.
 */
package app.payment

import io.reactivex.rxjava3.core.Single
import dto.CreateQrPaymentRequestBody
import dto.CreateQrPaymentResponse
import dto.DeleteQrPaymentRequestBody
import dto.PaymentSummaryRequestBody
import dto.PaymentSummaryResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PaymentsApiInterface {
    @POST("/apps/contractor_assist/v1/order/getpaymentqr")
    fun getPaymentSummary(
        @Body paymentSummaryRequestBody: PaymentSummaryRequestBody
    ): Single<Response<PaymentSummaryResponse>>

    @POST("/api/v1/qr/create")
    fun createQrPayment(
        @Body createPaymentRequestBody: CreateQrPaymentRequestBody
    ): Single<Response<CreateQrPaymentResponse>>

    @POST("/api/v1/qr/delete")
    fun deleteQrPaymentRecord(
        @Body deleteQrPaymentRequestBody: DeleteQrPaymentRequestBody
    ): Single<Response<Any>>

}
