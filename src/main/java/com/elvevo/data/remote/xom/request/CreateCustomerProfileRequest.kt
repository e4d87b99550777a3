package com.elvevo.data.remote.xom.request

/**
 * Body of the payment gateway's create customer profile request.
 */
class CreateCustomerProfileRequest
