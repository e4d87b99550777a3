package app.storage

import model.BillOfMaterials
import model.ClaimFilter
import model.ClaimItem
import model.SalesOrderReplacementParts
import model.UnitInformationModel
import zi.q_2

/**
 * Each save has a matching observe or get that reads the same stored entry.
 */
interface LocalDataStore {
    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)

    fun observeBillOfMaterials(): q_2<BillOfMaterials>

    fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts)

    fun observeSalesOrderReplacementParts(): q_2<SalesOrderReplacementParts>

    fun saveClaimFilter(claimFilter: ClaimFilter)

    fun getClaimFilter(): ClaimFilter?

    fun observeFilterFields(): q_2<List<ClaimItem>>

    fun setFlag(warranty: Boolean)

    /**
     * After this, getClaimFilter has no saved filter to return.
     */
    fun clearClaimFilter()

    fun saveUnitInformation(unitInformationModel: UnitInformationModel)

    fun observeUnitInformation(): q_2<UnitInformationModel>
}
