package com.elvevo.data.remote.xom.request

/**
 * Body of the payment gateway's get hosted payment page request: the merchant's login, the
 * customer (id and email) the page is for, and its settings.
 */
class GetHostedPaymentPageRequest(val getHostedPaymentPageRequest: Body) {

    class Body(
        val merchantAuthentication: MerchantAuthentication,
        val transactionRequest: TransactionRequest,
        val hostedPaymentSettings: Settings,
    )

    class MerchantAuthentication(val name: String)

    class TransactionRequest(val customer: Customer, val transactionType: String = "authCaptureTransaction")

    class Customer(val id: String, val email: String)

    class Settings(val setting: List<Setting>)

    class Setting(val settingName: String, val settingValue: String)
}
