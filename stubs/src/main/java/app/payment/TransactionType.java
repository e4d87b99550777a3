// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * The kinds of request the SDK makes; the app only asks for card encryption (a payment token).
 */
public enum TransactionType {
    SDK_TRANSACTION_ENCRYPTION
}
