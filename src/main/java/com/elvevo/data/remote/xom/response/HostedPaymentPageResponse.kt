package com.elvevo.data.remote.xom.response

/**
 * Response of the payment gateway's get hosted payment page request: the form token, and the
 * result code ("Ok" or "Error") with its messages.
 */
class HostedPaymentPageResponse(val token: String?, val messages: Messages?) {

    class Messages(val resultCode: String?, val message: List<Message>?)

    class Message(val code: String?, val text: String?)
}
