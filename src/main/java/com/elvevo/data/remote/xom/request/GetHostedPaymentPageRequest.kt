package com.elvevo.data.remote.xom.request

/**
 * Body of the payment gateway's get hosted payment page request.
 */
class GetHostedPaymentPageRequest
