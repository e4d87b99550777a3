package com.es.CEdev.enums;

/**
 * What the barcode scanner does with a scan: hand the text back to the caller (DEFAULT) or open
 * the scan-and-stock confirmation (SCAN_AND_STOCK). Travels in intents as a Serializable extra.
 */
public enum ScanMode {
    DEFAULT,
    SCAN_AND_STOCK
}
