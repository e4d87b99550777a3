package com.selveno.domain.models.barcodeRules;

import java.util.ArrayList;
import java.util.List;

/**
 * A carrier barcode rule: accepted length, the prefixes and suffixes that mark it and the
 * substrings (pattern) removed when it is turned into a product number.
 */
public class Carrier {

    public Length length;

    public List<Prefix> prefixes = new ArrayList<>();

    public List<String> pattern = new ArrayList<>();

    public List<Suffix> suffixes = new ArrayList<>();

    /**
     * Inclusive length bounds; max is absent for unbounded carriers.
     */
    public static class Length {
        public Integer min;
        public Integer max;
    }
}
