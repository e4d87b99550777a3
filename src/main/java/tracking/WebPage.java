package tracking;

/**
 * Kind of web page opened in the in-app browser; its value is the label its usage is tracked
 * under.
 */
public enum WebPage {
    FAQS("faqs"),
    CART("cart"),
    SHOP("shop"),
    ACCOUNT("account"),
    PUSH("push"),
    TERMS_OF_SERVICE("terms_of_service"),
    PRIVACY_POLICY("privacy_policy"),
    ACCESSIBILITY("accessibility"),
    BANNER("banner"),
    OTHER("other");

    private final String value;

    WebPage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
