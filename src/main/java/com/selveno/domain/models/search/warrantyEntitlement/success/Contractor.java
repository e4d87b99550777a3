package com.selveno.domain.models.search.warrantyEntitlement.success;

/**
 * Contractor recorded on a warranty unit; callers only carry it, they read none of its fields.
 */
public class Contractor {
}
