package args;

import android.os.Bundle;

/**
 * Reads the warranty screens' common arguments.
 */
public final class BundleArgs {

    public static final String MANUFACTURER_KEY = "detailManufacturerKey";
    public static final String LAST_NAME = "sentLastName";

    private BundleArgs() {
    }

    /** The manufacturer the search ran for; "" when absent. */
    public static String getManufacturerKey(Bundle args) {
        return args == null ? "" : args.getString(MANUFACTURER_KEY, "");
    }

    /** The last name sent with the search; "" when absent. */
    public static String getLastName(Bundle args) {
        return args == null ? "" : args.getString(LAST_NAME, "");
    }
}
