package search

import warranty.model.WarrantyResponse
import zi.q_2

/**
 * Warranty entitlement lookups (by serial number, model and owner).
 */
interface SearchRepository {

    /** The entitlement matching the search parameters; sent when the Single is subscribed. */
    fun searchEntitlementSingle(parameters: Map<String, String?>): q_2<WarrantyResponse>
}
