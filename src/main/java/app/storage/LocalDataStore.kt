/*
 * Contract for keeping single snapshots of bill of materials, sales order replacement parts, unit
 * information and a claim filter, with each save method paired with a read method that returns a
 * Single.
 */
package app.storage

import model.BillOfMaterials
import model.ClaimFilter
import model.ClaimItem
import model.SalesOrderReplacementParts
import model.UnitInformationModel
import io.reactivex.rxjava3.core.Single

interface LocalDataStore {
    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)

    fun observeBillOfMaterials(): Single<BillOfMaterials>

    fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts)

    fun observeSalesOrderReplacementParts(): Single<SalesOrderReplacementParts>

    fun saveClaimFilter(claimFilter: ClaimFilter)

    /**
     * Nullable, unlike the Single readers, so a missing filter shows up as null.
     */
    fun getClaimFilter(): ClaimFilter?

    fun observeFilterFields(): Single<List<ClaimItem>>

    fun setFlag(warranty: Boolean)

    fun clearClaimFilter()

    fun saveUnitInformation(unitInformationModel: UnitInformationModel)

    fun observeUnitInformation(): Single<UnitInformationModel>
}
