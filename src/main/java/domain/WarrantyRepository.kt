package domain

import com.selveno.domain.models.userInfo.Account
import entity.FailedPart
import entity.SalesOrderItem
import model.BillOfMaterials
import model.ClaimFilter
import model.ClaimItem
import model.SalesOrderReplacementParts
import model.UnitInformationModel
import models.ClaimsSummary
import models.CreditMemoPrepareResponse
import models.CreditMemoValidateResponse
import models.FilterValues
import models.ItemDetail
import models.SalesOrderCreateResponse
import models.SearchOrderCriteria
import models.SelectedFailedPart
import zi.q_2

/**
 * Rheem warranty claims: the claim state cached on the device (bill of materials, replacement
 * parts, unit information, claim filter) and the claims service (orders, claims summary, credit
 * memos, sales orders, entitlement lookups).
 */
interface WarrantyRepository {

    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)

    fun searchOrders(searchOrderCriteria: SearchOrderCriteria): q_2<List<SalesOrderItem>>

    fun getClaimsSummary(limit: Int, claimFilter: ClaimFilter?, accountCommaSeparated: String): q_2<ClaimsSummary>

    fun getFilterValues(): q_2<FilterValues>

    fun getCachedBillOfMaterials(): q_2<BillOfMaterials>

    fun getCachedClaimFilter(): ClaimFilter?

    fun setFilterEnabled(enabled: Boolean)

    fun getSavedItems(): q_2<List<ClaimItem>>

    fun getItemDetails(itemGUID: String): q_2<ItemDetail>

    fun clearCache()

    fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts)

    fun getSavedSalesOrderReplacementParts(): q_2<SalesOrderReplacementParts>

    fun saveUnitInformation(unitInformationModel: UnitInformationModel)

    fun saveClaimFilter(claimFilter: ClaimFilter)

    fun checkClaimExists(claimGUID: String): q_2<Boolean>

    fun getUnitInformation(): q_2<UnitInformationModel>

    fun getBillOfMaterials(serialNumber: String, customerAccountNumber: String?, preferredBranchId: String, vendor: String, showOnlyEcomProducts: Boolean): q_2<BillOfMaterials>

    fun getSalesOrderReplacementParts(salesOrderItem: SalesOrderItem): q_2<SalesOrderReplacementParts>

    fun searchEntitlement(parameters: Map<String, String?>): q_2<UnitInformationModel>

    fun getNewOrderVerification(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, preferredBranchId: String, selectedReplacements: List<FailedPart>, micronUnitItemId: String, vendor: String): q_2<CreditMemoValidateResponse>

    fun createSalesOrder(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, preferredBranchId: String, selectedReplacements: List<FailedPart>, micronUnitItemId: String, vendor: String): q_2<SalesOrderCreateResponse>

    fun getCreditMemoValidate(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, orderBranchId: Int, selectedFailedParts: List<SelectedFailedPart>, vendor: String): q_2<CreditMemoValidateResponse>

    fun getCreditMemoPrepare(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, orderBranchId: Int, selectedFailedParts: List<SelectedFailedPart>, vendor: String): q_2<CreditMemoPrepareResponse>
}
