package com.es.CEdev.enums;

/**
 * Stock statuses an inventory search can be limited to.
 */
public enum Availability {
    AVAILABLE
}
