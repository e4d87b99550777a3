package app.payment

/**
 * The merchant credentials as the payment classes of this package name them.
 */
typealias MerchantCredentials = model.MerchantCredentials
