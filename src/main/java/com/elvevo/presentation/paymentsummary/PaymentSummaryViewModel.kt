/*
 * Backs a payment summary screen. Each public load or check call starts one RxJava request on the
 * io scheduler and observes it on the main thread. It posts the success value or the error to its
 * own MutableLiveData. A successful payment summary load stores its result in paymentSummary, and
 * the hosted form token request needs that value, so fetchHostedFormToken does nothing until a
 * summary has loaded. The guest flag, set by the authentication check on resume, decides in
 * checkGuestEmail whether an email error is posted or the token is fetched.
 */
package com.elvevo.presentation.paymentsummary

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.selveno.domain.models.orders.ExpressOrder
import formatting.PriceFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AndroidSchedulersRx3
import io.reactivex.rxjava3.disposables.CompositeDisposable as CompositeDisposableRx3
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers as SchedulersRx3
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import paymentmodel.OrderInfo
import paymentmodel.PaymentSummary
import paymentusecase.DeleteQrPayUseCase
import paymentusecase.GetPaymentSummaryUseCase
import paymentusecase.GetPaymentsPageFormTokenUseCase
import paymentusecase.IsRegionCodeRequiredForPaymentUseCase
import app.usecase.CachedRegionSource
import app.usecase.EmailValidator
import app.usecase.ExpressOrderFetcher
import app.usecase.OrderChannelUseCase
import app.usecase.RegionCodeProvider
import app.usecase.UserAuthenticatedUseCase

class PaymentSummaryViewModel
constructor(
    private val context: Context,
    private val getPaymentSummaryUseCase: GetPaymentSummaryUseCase,
    private val getPaymentsPageFormTokenUseCase: GetPaymentsPageFormTokenUseCase,
    private val getOrderDetailsUseCase: ExpressOrderFetcher,
    private val getUserEmailUseCase: CachedRegionSource,
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
    private val isEmailValidUseCase: EmailValidator,
    private val getRegionCodeUseCase: RegionCodeProvider,
    private val isRegionCodeRequiredForPaymentUseCase:
    IsRegionCodeRequiredForPaymentUseCase,
    private val isUserECommerceAndNotWebOnlyUseCase: OrderChannelUseCase,
    private val deleteQrPayUseCase: DeleteQrPayUseCase
) : ViewModel(), LifecycleObserver {
    // Holds only the email validation subscription; every other request is added to subscriptions,
    // and onCleared disposes both containers.
    private val disposables = CompositeDisposable()

    // Null until loadPaymentSummary succeeds, then replaced by each later successful load;
    // fetchHostedFormToken reads it.
    private var paymentSummary: PaymentSummary? = null

    private fun getPaymentAmount(
        amount: Float
    ): String =
        PriceFormatter.format(amount, context)

    // An authenticated user gets onGuestUser false. An unauthenticated result or any error goes
    // through getLastUsedEmail, which posts true, so an unknown state counts as a guest.
    private fun checkAuthentication() {
        val subscription = isUserAuthenticatedUseCase().subscribeOn(
            SchedulersRx3.io()
        ).observeOn(
            AndroidSchedulersRx3.mainThread()
        ).subscribe({
                isUserAuthenticated ->
            if (!isUserAuthenticated) {
                getLastUsedEmail()
            } else {
                onGuestUser.postValue(false)
            }
        }, {
            // authentication state unknown, handle as a guest
            getLastUsedEmail()
        })

        subscription.addTo(subscriptions)
    }

    // Runs on each ON_RESUME of a lifecycle this object observes, so the guest flag and cached
    // email are refreshed whenever the screen comes back.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun reload() {
        checkAuthentication()
    }

    private fun getLastUsedEmail() {
        onGuestUser.postValue(true)
        val email = getUserEmailUseCase.getCachedEmail()
        // A null cached email posts nothing, so onLastUsedEmailLoaded keeps whatever value it held
        // before.
        if (email != null) {
            onLastUsedEmailLoaded.postValue(email)
        }
    }
    val onIsEmailValid = MutableLiveData<Boolean>()
    val onIsUserECommerceAndNotWebOnlyResponse = MutableLiveData<Boolean>()
    val onIsUserECommerceAndNotWebOnlyResponseError = MutableLiveData<Throwable>()
    val onOrderLoaded = MutableLiveData<ExpressOrder>()
    val onOrderNotLoaded = MutableLiveData<Throwable>()
    val onOrdersLoaded = MutableLiveData<List<OrderInfo>>()
    val onOrdersNotLoaded = MutableLiveData<Throwable>()
    val onRegionCodeMissing = MutableLiveData<Boolean>()
    val onTotalAmountLoaded = MutableLiveData<String>()

    // customerId is passed through as given, null included, and the order is always requested as
    // not scheduled.
    fun loadOrder(orderId: String, customerId: Int?) {
        val loadExpressOrderSubscription = getOrderDetailsUseCase.fetchExpressOrder(
            orderId, scheduledOrder = false, customerId = customerId
        ).subscribeOn(
            SchedulersRx3.io()
        ).observeOn(
            AndroidSchedulersRx3.mainThread()
        ).subscribe({
            order ->
            onOrderLoaded.postValue(order)
        }, {
            onOrderNotLoaded.postValue(it)
        })

        loadExpressOrderSubscription.addTo(subscriptions)
    }

    fun loadPaymentSummary(
        paymentSummaryId: String
    ) {
        // With a region code required and the code "12", the id "abc" is sent as "abc,12"; when no
        // code is required, the id is sent unchanged.
        var paymentSummaryIdWithRegionCode = paymentSummaryId
        if (isRegionCodeRequiredForPaymentUseCase()) {
            val regionCode = getRegionCodeUseCase()

            // A null, blank or "-1" code stops the load before any request, with false posted to
            // onRegionCodeMissing; neither orders nor an error are posted in that case.
            if (regionCode.isNullOrBlank()
                || regionCode == "-1"
            ) {
                onRegionCodeMissing.postValue(false)
                return
            } else {
                paymentSummaryIdWithRegionCode += ",$regionCode"
            }
        }
        val getPaymentSummarySub = getPaymentSummaryUseCase.getPaymentSummary(
            paymentSummaryIdWithRegionCode
        ).subscribeOn(
            SchedulersRx3.io()
        ).observeOn(
            AndroidSchedulersRx3.mainThread()
        ).subscribe({
            // Stored before the posts, so a token request made by an observer reacting to these
            // values already finds the summary.
            this.paymentSummary = it
            onOrdersLoaded.postValue(it.orders)
            // The raw Float amount is turned into display text by PriceFormatter with this view
            // model's context.
            onTotalAmountLoaded.postValue(
                getPaymentAmount(it.customerInfo.paymentAmount)
            )
        }, {
            onOrdersNotLoaded.postValue(it)
        })
        getPaymentSummarySub.addTo(subscriptions)
    }

    val onHostedFormTokenLoaded = MutableLiveData<String>()
    val onHostedFormTokenNotLoaded = MutableLiveData<Throwable>()

    private val subscriptions = CompositeDisposableRx3()

    // Posting null resets the token LiveData, so its observers receive a null token and must
    // handle it.
    fun clearHostedFormToken() {
        onHostedFormTokenLoaded.postValue(null)
    }

    val onLastUsedEmailLoaded = MutableLiveData<String>()

    val onGuestUser = MutableLiveData<Boolean>()
    val onEmailValidationError = MutableLiveData<Throwable>()

    fun validateEmail(email: String) {
        isEmailValidUseCase.invoke(
            email
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            { result ->
                onIsEmailValid.postValue(result)
            },
            { e ->
                onEmailValidationError.postValue(e)
            }
        ).addTo(
            disposables
        )
    }

    fun deleteQrPay(qrCodeId: String) {
        // Only the third comma-separated part is passed on, so "a,b,c" deletes "c"; an id with
        // fewer than three parts is ignored.
        val qrCodeData = qrCodeId.split(",")
        if (qrCodeData.size > 2) {
            deleteQrPayUseCase.invoke(qrCodeData[2])
        }
    }

    fun fetchHostedFormToken(email: String? = null) {
        // Without a loaded summary, no request starts and neither token LiveData is posted.
        paymentSummary?.let {
            getPaymentsPageFormTokenUseCase.getPaymentsPageFormToken(
                it, email
            ).subscribeOn(
                SchedulersRx3.io()
            ).observeOn(
                AndroidSchedulersRx3.mainThread()
            ).subscribe({ token ->
                onHostedFormTokenLoaded.postValue(token)
            }, {
                onHostedFormTokenNotLoaded.postValue(it)
            }).addTo(subscriptions)
        }
    }

    // Disposing both containers cancels any request still running, so no callback posts after the
    // view model is cleared.
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        subscriptions.dispose()
    }

    fun checkECommerce() {
        // The Boolean result and any error are forwarded unchanged to their LiveData.
        val checkECommerceSubscription = isUserECommerceAndNotWebOnlyUseCase().subscribeOn(
            SchedulersRx3.io()
        ).observeOn(
            AndroidSchedulersRx3.mainThread()
        ).subscribe({
            onIsUserECommerceAndNotWebOnlyResponse.postValue(it)
        }, {
            onIsUserECommerceAndNotWebOnlyResponseError.postValue(it)
        })
        checkECommerceSubscription.addTo(subscriptions)
    }

    // The names the payment summary screen observes.
    val onIsUserECommerceResponse: MutableLiveData<Boolean> get() = onIsUserECommerceAndNotWebOnlyResponse
    // Each alias getter returns the same instance as the longer-named field, so a post on one
    // reaches observers of the other.
    val onIsUserECommerceError: MutableLiveData<Throwable> get() = onIsUserECommerceAndNotWebOnlyResponseError
    val lastUsedEmail2: MutableLiveData<String> get() = onLastUsedEmailLoaded
    val emailValidationError: MutableLiveData<Throwable> get() = onEmailValidationError

    /**
     * Continues without a typed email: a signed-in user goes on to the hosted payment form, while
     * a guest has to enter one first, so the email-required error is posted.
     */
    fun checkGuestEmail() {
        // Reads the current value, which is null before checkAuthentication has posted. A null
        // value is handled like a signed-in user, so the token is fetched.
        if (onGuestUser.value == true) {
            onEmailValidationError.postValue(IllegalStateException("An email is required to pay as a guest"))
        } else {
            fetchHostedFormToken()
        }
    }
}
