// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * The payment token (opaque data) the gateway issued for a card.
 */
public final class EncryptTransactionResponse {

    private final String dataDescriptor;
    private final String dataValue;

    public EncryptTransactionResponse(String dataDescriptor, String dataValue) {
        this.dataDescriptor = dataDescriptor;
        this.dataValue = dataValue;
    }

    public String getDataValue() {
        return dataValue;
    }
}
