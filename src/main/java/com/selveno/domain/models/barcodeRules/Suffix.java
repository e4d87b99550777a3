package com.selveno.domain.models.barcodeRules;

/**
 * A barcode suffix that marks a carrier barcode.
 */
public class Suffix {

    public String value;
}
