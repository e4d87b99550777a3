/*
 * Declares the contract for warranty data as signatures only, with no behaviour of its own. The
 * save methods return nothing and give no completion signal, while reads come back as Single
 * values that must be subscribed to. getCachedClaimFilter is the one getter that answers at once.
 */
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
import io.reactivex.rxjava3.core.Single

/**
 * Rheem warranty claims: the claim state cached on the device (bill of materials, replacement
 * parts, unit information, claim filter) and the claims service (orders, claims summary, credit
 * memos, sales orders, entitlement lookups).
 */
interface WarrantyRepository {

    /**
     * Nothing is returned, so a caller cannot tell when the write has finished.
     * getCachedBillOfMaterials is the argument-free getter of the same type.
     */
    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)

    fun searchOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<SalesOrderItem>>

    /**
     * Accounts go in as one String rather than a list, and claimFilter may be null. The limit is a
     * plain Int, with no range stated here.
     */
    fun getClaimsSummary(limit: Int, claimFilter: ClaimFilter?, accountCommaSeparated: String): Single<ClaimsSummary>

    fun getFilterValues(): Single<FilterValues>

    fun getCachedBillOfMaterials(): Single<BillOfMaterials>

    /**
     * Unlike the other getters, this one is synchronous and nullable, so callers must handle a
     * missing filter without subscribing.
     */
    fun getCachedClaimFilter(): ClaimFilter?

    fun setFilterEnabled(enabled: Boolean)

    fun getSavedItems(): Single<List<ClaimItem>>

    fun getItemDetails(itemGUID: String): Single<ItemDetail>

    fun clearCache()

    fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts)

    fun getSavedSalesOrderReplacementParts(): Single<SalesOrderReplacementParts>

    fun saveUnitInformation(unitInformationModel: UnitInformationModel)

    fun saveClaimFilter(claimFilter: ClaimFilter)

    fun checkClaimExists(claimGUID: String): Single<Boolean>

    fun getUnitInformation(): Single<UnitInformationModel>

    /**
     * Only customerAccountNumber may be null here. The branch goes in as a String id, unlike the
     * Int orderBranchId of the credit memo calls.
     */
    fun getBillOfMaterials(serialNumber: String, customerAccountNumber: String?, preferredBranchId: String, vendor: String, showOnlyEcomProducts: Boolean): Single<BillOfMaterials>

    fun getSalesOrderReplacementParts(salesOrderItem: SalesOrderItem): Single<SalesOrderReplacementParts>

    fun searchEntitlement(parameters: Map<String, String?>): Single<UnitInformationModel>

    /**
     * This call and createSalesOrder take the same nine arguments in the same order, so one set of
     * values serves both. The credit memo calls instead take SelectedFailedPart items and no
     * micronUnitItemId.
     */
    fun getNewOrderVerification(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, preferredBranchId: String, selectedReplacements: List<FailedPart>, micronUnitItemId: String, vendor: String): Single<CreditMemoValidateResponse>

    fun createSalesOrder(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, preferredBranchId: String, selectedReplacements: List<FailedPart>, micronUnitItemId: String, vendor: String): Single<SalesOrderCreateResponse>

    fun getCreditMemoValidate(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, orderBranchId: Int, selectedFailedParts: List<SelectedFailedPart>, vendor: String): Single<CreditMemoValidateResponse>

    fun getCreditMemoPrepare(serialNumber: String, customerAccount: Account?, unitInformationModel: UnitInformationModel, customerName: String?, customerEmail: String, orderBranchId: Int, selectedFailedParts: List<SelectedFailedPart>, vendor: String): Single<CreditMemoPrepareResponse>
}
