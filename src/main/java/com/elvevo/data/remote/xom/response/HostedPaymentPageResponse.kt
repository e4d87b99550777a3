package com.elvevo.data.remote.xom.response

/**
 * Response of the payment gateway's get hosted payment page request.
 */
class HostedPaymentPageResponse
