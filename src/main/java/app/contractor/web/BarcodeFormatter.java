package app.contractor.web;

import com.selveno.domain.models.barcodeRules.BarcodeRules;
import com.selveno.domain.models.barcodeRules.Carrier;
import com.selveno.domain.models.barcodeRules.Prefix;
import com.selveno.domain.models.barcodeRules.Suffix;

import java.util.ArrayList;

public class BarcodeFormatter {

    /**
     * The bounded carrier is tried first, so a string that fits both length rules is cleaned with
     * the bounded carrier's prefixes, pattern and suffixes. If neither matches, the barcode is
     * returned unchanged.
     */
    public static String formatBarcode(BarcodeRules barcodeRules, String barcode) {
        if (matchesCarrier(barcode, barcodeRules.carriers.bounded.carrier)) {
            Carrier carrier = barcodeRules.carriers.bounded.carrier;
            return Utility.cleanProductName(carrier.prefixes, carrier.pattern, carrier.suffixes, barcode);
        } else if (matchesCarrierMin(barcode, barcodeRules.carriers.unbounded.carrier)) {
            Carrier carrier = barcodeRules.carriers.unbounded.carrier;
            return Utility.cleanProductName(carrier.prefixes, carrier.pattern, carrier.suffixes, barcode);
        } else {
            return barcode;
        }
    }

    /**
     * True when the barcode is non-empty, at least length.min long, and starts with a listed
     * prefix or ends with a listed suffix. There is no upper length limit. The prefixes and suffixes must be
     * ArrayList instances or the cast throws.
     */
    public static boolean matchesCarrierMin(String barcode, Carrier carrier) {
        return (barcode.length() <= 0 || carrier == null || barcode
                .length() < carrier.length.min.intValue() || (!Utility
                .startsWithPrefix(barcode, (ArrayList<Prefix>) carrier.prefixes) && !Utility
                .hasSuffix(barcode, (ArrayList<Suffix>) carrier.suffixes))) ? false : true;
    }

    /**
     * Like matchesCarrierMin, but the length must also be at most length.max. Both bounds are
     * inclusive, so min 8 and max 12 accept lengths 8 through 12.
     */
    public static boolean matchesCarrier(String barcode, Carrier carrier) {
        return (barcode.length() <= 0 || carrier == null || barcode
                .length() > carrier.length.max.intValue() || barcode
                .length() < carrier.length.min.intValue() || (!Utility
                .startsWithPrefix(barcode, (ArrayList<Prefix>) carrier.prefixes) && !Utility
                .hasSuffix(barcode, (ArrayList<Suffix>) carrier.suffixes)
        )) ? false : true;
    }
}
