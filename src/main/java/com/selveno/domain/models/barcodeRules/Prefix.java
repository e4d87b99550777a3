package com.selveno.domain.models.barcodeRules;

/**
 * A barcode prefix that marks a carrier barcode.
 */
public class Prefix {

    public String value;
}
