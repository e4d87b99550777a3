/*
 * Remote calls for warranty claims, each answered as an RxJava 3 Single that delivers one result
 * or an error per subscription. Order searches yield SalesOrderItem values that replacement-part
 * lookups take back in. The order and credit memo calls all carry SalesOrderValidateRequest claims
 * wrapped with a vendor. Verification and credit memo validation share one response type.
 */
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
import io.reactivex.rxjava3.core.Single

/**
 * The Rheem warranty claims service: each call is sent when its Single is subscribed.
 */
interface WarrantyRemoteDataSource {

    /**
     * The SalesOrderItem values returned here are the input getSalesOrderReplacementParts takes.
     */
    fun searchOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<SalesOrderItem>>

    /** Claims of the accounts (comma separated), at most limit, matching the filter when given. */
    fun getClaimsSummary(limit: Int, claimFilter: ClaimFilter?, accountCommaSeparated: String): Single<ClaimsSummary>

    fun getFilterValues(): Single<FilterValues>

    fun getItemDetails(itemGUID: String): Single<ItemDetail>

    fun checkClaimExists(claimGUID: String): Single<Boolean>

    fun getBillOfMaterials(request: BillOfMaterialsRequest): Single<BillOfMaterials>

    fun getSalesOrderReplacementParts(salesOrderItem: SalesOrderItem): Single<SalesOrderReplacementParts>

    /**
     * Answers with the same response type as getCreditMemoValidate; its request wraps one
     * SalesOrderValidateRequest, while getSalesOrderCreate takes a list of them.
     */
    fun getNewOrderVerification(request: NewOrderVerificationRequest): Single<CreditMemoValidateResponse>

    fun getSalesOrderCreate(request: SalesOrderCreateRequest): Single<SalesOrderCreateResponse>

    fun getCreditMemoValidate(request: CreditMemoValidateRequest): Single<CreditMemoValidateResponse>

    fun getCreditMemoPrepare(request: CreditMemoPrepareRequest): Single<CreditMemoPrepareResponse>
}
