// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * One request to the SDK: its type, the card and the merchant it is made for.
 */
public final class TransactionObject {

    private final TransactionType type;
    private final CardData cardData;
    private final ClientKeyBasedMerchantAuthentication merchantAuthentication;

    private TransactionObject(Builder builder) {
        this.type = builder.type;
        this.cardData = builder.cardData;
        this.merchantAuthentication = builder.merchantAuthentication;
    }

    /** Starts a request of the given type. */
    public static Builder createTransactionObject(TransactionType type) {
        return new Builder(type);
    }

    public TransactionType getType() {
        return type;
    }

    public CardData getCardData() {
        return cardData;
    }

    public ClientKeyBasedMerchantAuthentication getMerchantAuthentication() {
        return merchantAuthentication;
    }

    /** Collects the card and merchant of a request. */
    public static final class Builder {

        private final TransactionType type;
        private CardData cardData;
        private ClientKeyBasedMerchantAuthentication merchantAuthentication;

        private Builder(TransactionType type) {
            this.type = type;
        }

        public Builder cardData(CardData cardData) {
            this.cardData = cardData;
            return this;
        }

        public Builder merchantAuthentication(ClientKeyBasedMerchantAuthentication merchantAuthentication) {
            this.merchantAuthentication = merchantAuthentication;
            return this;
        }

        public TransactionObject build() {
            return new TransactionObject(this);
        }
    }
}
