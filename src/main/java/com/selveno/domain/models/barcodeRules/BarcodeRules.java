package com.selveno.domain.models.barcodeRules;

import com.google.gson.JsonElement;

/**
 * Barcode metadata from the barcode API: the scan rules and formats, and the carrier barcode
 * patterns used to clean scanned strings into product numbers.
 */
public class BarcodeRules {

    public BarcodeRulesData data;

    public Carriers carriers;

    /**
     * The rules and formats are kept as raw JSON; the app only checks that both are present.
     */
    public static class BarcodeRulesData {
        public JsonElement rules;
        public JsonElement formats;
    }

    /**
     * The bounded carrier has a minimum and maximum length, the unbounded one only a minimum.
     */
    public static class Carriers {
        public CarrierEntry bounded;
        public CarrierEntry unbounded;
    }

    public static class CarrierEntry {
        public Carrier carrier;
    }
}
