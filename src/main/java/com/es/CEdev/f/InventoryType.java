package com.es.CEdev.f;

/**
 * Inventory statuses sent with an AHRI inventory search.
 */
public enum InventoryType {
    AVAILABLE
}
