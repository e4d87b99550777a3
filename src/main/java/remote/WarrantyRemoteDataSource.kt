package remote

import entity.SalesOrderItem
import model.BillOfMaterials
import model.ClaimFilter
import model.SalesOrderReplacementParts
import models.ClaimsSummary
import models.CreditMemoPrepareResponse
import models.CreditMemoValidateResponse
import models.FilterValues
import models.ItemDetail
import models.SalesOrderCreateResponse
import models.SearchOrderCriteria
import requests.BillOfMaterialsRequest
import requests.CreditMemoPrepareRequest
import requests.CreditMemoValidateRequest
import requests.NewOrderVerificationRequest
import requests.SalesOrderCreateRequest
import zi.q_2

/**
 * The Rheem warranty claims service: each call is sent when its Single is subscribed.
 */
interface WarrantyRemoteDataSource {

    fun searchOrders(searchOrderCriteria: SearchOrderCriteria): q_2<List<SalesOrderItem>>

    /** Claims of the accounts (comma separated), at most limit, matching the filter when given. */
    fun getClaimsSummary(limit: Int, claimFilter: ClaimFilter?, accountCommaSeparated: String): q_2<ClaimsSummary>

    fun getFilterValues(): q_2<FilterValues>

    fun getItemDetails(itemGUID: String): q_2<ItemDetail>

    fun checkClaimExists(claimGUID: String): q_2<Boolean>

    fun getBillOfMaterials(request: BillOfMaterialsRequest): q_2<BillOfMaterials>

    fun getSalesOrderReplacementParts(salesOrderItem: SalesOrderItem): q_2<SalesOrderReplacementParts>

    fun getNewOrderVerification(request: NewOrderVerificationRequest): q_2<CreditMemoValidateResponse>

    fun getSalesOrderCreate(request: SalesOrderCreateRequest): q_2<SalesOrderCreateResponse>

    fun getCreditMemoValidate(request: CreditMemoValidateRequest): q_2<CreditMemoValidateResponse>

    fun getCreditMemoPrepare(request: CreditMemoPrepareRequest): q_2<CreditMemoPrepareResponse>
}
