package com.es.CEdev.enums;

/**
 * Brands the app is built for; toString() gives the brand code compared with AppConfig.brand.
 */
public enum Brand {
    CE,
    BK,
    FCS
}
