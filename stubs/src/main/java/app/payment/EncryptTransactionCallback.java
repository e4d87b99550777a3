// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * Answer of a token request, on the main thread: either the token or the gateway's error.
 */
public interface EncryptTransactionCallback {

    void onErrorReceived(ErrorTransactionResponse error);

    void onEncryptionFinished(EncryptTransactionResponse response);
}
