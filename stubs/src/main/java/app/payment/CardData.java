// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

/**
 * Card details to be turned into a one-time payment token: number, expiry month and year, and the
 * optional CVV, ZIP code and card holder name.
 */
public final class CardData {

    private final String cardNumber;
    private final String expirationMonth;
    private final String expirationYear;
    private final String cvvCode;
    private final String zipCode;
    private final String cardHolderName;

    private CardData(Builder builder) {
        this.cardNumber = builder.cardNumber;
        this.expirationMonth = builder.expirationMonth;
        this.expirationYear = builder.expirationYear;
        this.cvvCode = builder.cvvCode;
        this.zipCode = builder.zipCode;
        this.cardHolderName = builder.cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvvCode() {
        return cvvCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * The expiry as the gateway takes it, MMYYYY: a one-digit month gets a leading zero and a
     * two-digit year is read as 20YY.
     */
    public String getExpirationDate() {
        String month = expirationMonth.length() == 1 ? "0" + expirationMonth : expirationMonth;
        String year = expirationYear.length() == 2 ? "20" + expirationYear : expirationYear;
        return month + year;
    }

    /**
     * Collects the card details; the number, month and year are required, the rest optional.
     */
    public static final class Builder {

        private final String cardNumber;
        private final String expirationMonth;
        private final String expirationYear;
        private String cvvCode;
        private String zipCode;
        private String cardHolderName;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            this.cardNumber = cardNumber == null ? "" : cardNumber.replace(" ", "");
            this.expirationMonth = expirationMonth == null ? "" : expirationMonth.trim();
            this.expirationYear = expirationYear == null ? "" : expirationYear.trim();
        }

        public Builder cvvCode(String cvvCode) {
            this.cvvCode = cvvCode;
            return this;
        }

        public Builder zipCode(String zipCode) {
            this.zipCode = zipCode;
            return this;
        }

        public Builder cardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
            return this;
        }

        public CardData build() {
            return new CardData(this);
        }
    }
}
