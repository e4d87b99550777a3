package products;

/**
 * Converts between the values listed in a product dropdown and numeric product codes.
 */
public final class ProductCodes {

    private ProductCodes() {
    }

    /**
     * The number a list value starts with, ignoring any text before it and thousands separators
     * inside it: "036" gives 36, "36,000 BTU" gives 36000, "Size 5" gives 5. A value without
     * digits, or one too large for an int, gives 0.
     */
    public static int parse(String value) {
        if (value == null) {
            return 0;
        }
        int start = 0;
        while (start < value.length() && !Character.isDigit(value.charAt(start))) {
            start++;
        }
        long number = 0;
        boolean found = false;
        for (int i = start; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
                found = true;
                if (number > Integer.MAX_VALUE) {
                    return 0;
                }
            } else if (c != ',') {
                break;
            }
        }
        return found ? (int) number : 0;
    }

    /**
     * The code shown for a product: the base code, followed by "-" and the option code when there
     * is one (a positive option code).
     */
    public static String format(int baseCode, int optionCode) {
        if (optionCode > 0) {
            return baseCode + "-" + optionCode;
        }
        return String.valueOf(baseCode);
    }
}
