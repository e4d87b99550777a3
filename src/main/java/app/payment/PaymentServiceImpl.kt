/*
 * Wraps the three QR payment endpoints of PaymentsApiInterface into domain-level RxJava streams.
 * By default it builds the Retrofit service on an OkHttpClient taken from Koin and a Gson with a
 * fixed date format. Each method maps its input to a request body, posts it, and turns a non-2xx
 * response or a missing or unmappable body into an error. Bodies are mapped to models with the
 * mapper classes, and success and failure are logged through CustomLoggingHandler under the class
 * tag. Network work starts only when the returned Single or Completable is subscribed.
 */
package app.payment

import logging.CustomLoggingHandler
import org.koin.java.KoinJavaComponent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import config.AppConstants
import okhttp3.OkHttpClient
import dto.DeleteQrPaymentRequestBody
import dto.PaymentSummaryRequestBody
import mapper.CreateQrPaymentRequestMapper
import mapper.CreateQrPaymentResponseMapper
import mapper.PaymentSummaryResponseMapper
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import service.PaymentService
import domain.CreateQrPaymentRequestModel
import model.CreateQrPaymentResponseModel
import model.PaymentSummaryResponseModel

/**
 * The default client is resolved from Koin when the constructor runs, so Koin must already be
 * started if no client is passed. The Gson date pattern's Z expects an offset written like +0100,
 * without a colon.
 */
class PaymentServiceImpl(
    private val logger: CustomLoggingHandler,
    client: OkHttpClient = KoinJavaComponent.get(OkHttpClient::class.java, null, null),
    gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create(),
    private val service: PaymentsApiInterface = Retrofit.Builder()
        .baseUrl(AppConstants.BU_SPECIFIC_CURRENT_API)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(client)
        .build()
        .create(PaymentsApiInterface::class.java)
) : PaymentService {

    companion object {
        /**
         * The simple class name tags every log line written by this class.
         */
        private val TAG = PaymentServiceImpl::class.java.simpleName
    }

    override fun getPaymentSummary(paymentSummaryId: String): Single<PaymentSummaryResponseModel> {
        return service.getPaymentSummary(PaymentSummaryRequestBody(paymentSummaryId))
            .flatMap { response ->
                if (response.isSuccessful) {
                    // The mapper receives the requested id and a possibly null body; a null result
                    // from it is turned into the error below.
                    val paymentSummary = PaymentSummaryResponseMapper().invoke(paymentSummaryId, response.body())
                    if (paymentSummary != null) {
                        Single.just(paymentSummary)
                    } else {
                        Single.error(Throwable("There was an error in the response"))
                    }
                } else {
                    // isSuccessful is false for any status outside 200..299; the error text does
                    // not carry the status code.
                    Single.error(Throwable("Result was unsuccessful"))
                }
            }
            .doOnSuccess { logger.sendLogToHandler(TAG, 'v', "onSuccess/getPaymentSummary") }
            .doOnError { error -> logger.sendLogToHandler(TAG, 'e', error.message, true) }
    }

    override fun createQrPayment(createQrPaymentRequestModel: CreateQrPaymentRequestModel): Single<CreateQrPaymentResponseModel> {

        // The request body is mapped eagerly when this method is called, not on subscribe, so a
        // mapper exception is thrown from the call itself rather than through the Single.
        val requestBody = CreateQrPaymentRequestMapper().invoke(createQrPaymentRequestModel)

        return service.createQrPayment(requestBody)
            .flatMap { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        // Unlike getPaymentSummary, the null check on the body happens here,
                        // before the mapper runs.
                        val responseModel = CreateQrPaymentResponseMapper().invoke(responseBody)
                        Single.just(responseModel)
                    } else {
                        Single.error(Throwable("There was an error in the response"))
                    }
                } else {
                    Single.error(Throwable("Result was unsuccessful"))
                }
            }
            .doOnSuccess { logger.sendLogToHandler(TAG, 'v', "onSuccess/createQrPayment") }
            .doOnError { error -> logger.sendLogToHandler(TAG, 'e', error.message, true) }
    }

    /**
     * Only the HTTP status decides the outcome; any response body is ignored, and a failure
     * message includes response.message() and errorBody.
     */
    override fun deleteQrPayRecord(qrPaymentId: String): Completable {

        val requestBody = DeleteQrPaymentRequestBody(qrPaymentId)

        return service.deleteQrPaymentRecord(requestBody)
            .flatMapCompletable { response: Response<Any> ->
                if (response.isSuccessful) Completable.complete()
                else Completable.error(Throwable("Response was unsuccessful. ${response.message()}. ${response.errorBody()}"))
            }
            .doOnComplete { logger.sendLog(CustomLoggingHandler.VERBOSE, TAG, "onSuccess/createQrPayment") }
            .doOnError { error -> logger.sendLog(CustomLoggingHandler.ERROR, TAG, error.message, true) }
    }
}
