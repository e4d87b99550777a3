package com.elvevo.data.remote.xom.response

/**
 * Response of the payment gateway's create customer profile request.
 */
class CreateCustomerProfileResponse
