// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * Identifies the merchant to the gateway by its API login id and public client key.
 */
public final class ClientKeyBasedMerchantAuthentication {

    private final String apiLoginId;
    private final String clientKey;

    private ClientKeyBasedMerchantAuthentication(String apiLoginId, String clientKey) {
        this.apiLoginId = apiLoginId;
        this.clientKey = clientKey;
    }

    public static ClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ClientKeyBasedMerchantAuthentication(apiLoginId, clientKey);
    }

    public String getApiLoginId() {
        return apiLoginId;
    }

    public String getClientKey() {
        return clientKey;
    }
}
