package app.contractor.web;

import com.selveno.domain.models.barcodeRules.BarcodeRules;
import com.selveno.domain.models.barcodeRules.Carrier;
import com.selveno.domain.models.barcodeRules.Prefix;
import com.selveno.domain.models.barcodeRules.Suffix;

import java.util.ArrayList;

public class BarcodeFormatter {

    /**
     * The bounded carrier is tried first, so a string that fits both length rules is cleaned with
     * the bounded carrier's prefixes, pattern and suffixes. If neither carrier matches, str is
     * returned unchanged.
     */
    public static String formatBarcode(BarcodeRules barcodeRules, String str) {
        if (matchesCarrier(str, barcodeRules.carriers.bounded.carrier)) {
            Carrier carrier = barcodeRules.carriers.bounded.carrier;
            return Utility.cleanProductName(carrier.prefixes, carrier.pattern, carrier.suffixes, str);
        } else if (matchesCarrierMin(str, barcodeRules.carriers.unbounded.carrier)) {
            Carrier carrier2 = barcodeRules.carriers.unbounded.carrier;
            return Utility.cleanProductName(carrier2.prefixes, carrier2.pattern, carrier2.suffixes, str);
        } else {
            return str;
        }
    }

    /**
     * True when str is non-empty, is at least length.min long, and starts with a listed prefix or
     * ends with a listed suffix. There is no upper length limit. The prefixes and suffixes must be
     * ArrayList instances or the cast throws.
     */
    public static boolean matchesCarrierMin(String str, Carrier carrier) {
        return (str.length() <= 0 || carrier == null || str
                .length() < carrier.length.min.intValue() || (!Utility
                .startsWithPrefix(str, (ArrayList<Prefix>) carrier.prefixes) && !Utility
                .hasSuffix(str, (ArrayList<Suffix>) carrier.suffixes))) ? false : true;
    }

    /**
     * Like matchesCarrierMin, but the length must also be at most length.max. Both bounds are
     * inclusive, so min 8 and max 12 accept lengths 8 through 12.
     */
    public static boolean matchesCarrier(String str, Carrier carrier) {
        return (str.length() <= 0 || carrier == null || str
                .length() > carrier.length.max.intValue() || str
                .length() < carrier.length.min.intValue() || (!Utility
                .startsWithPrefix(str, (ArrayList<Prefix>) carrier.prefixes) && !Utility
                .hasSuffix(str, (ArrayList<Suffix>) carrier.suffixes)
        )) ? false : true;
    }
}
