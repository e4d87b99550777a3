package search

import warranty.model.WarrantyResponse
import io.reactivex.rxjava3.core.Single

/**
 * Warranty entitlement lookups (by serial number, model and owner).
 */
interface SearchRepository {

    /** The entitlement matching the search parameters; sent when the Single is subscribed. */
    fun searchEntitlementSingle(parameters: Map<String, String?>): Single<WarrantyResponse>
}
