/*
 * Implements the warranty repository by routing each call to one of three sources. A local store
 * holds cached bills of materials, replacement parts, unit information and the claim filter. A
 * remote data source handles orders, claims, filter values, item details and the order and
 * credit-memo requests, and a search repository handles entitlement lookups. Local methods pass
 * straight through; most remote calls get doOnSuccess/doOnError hooks that log a verbose or error
 * entry without changing the emitted value or swallowing the error. The four order and credit-memo
 * methods each build a SalesOrderValidateRequest from the account, unit information and selected
 * parts via the mappers, wrap it with the vendor, and send it. No state is kept beyond the
 * constructor dependencies.
 */
package app.warranty.repository

import logging.Logger
import app.storage.LocalDataStore
import com.selveno.domain.models.userInfo.Account
import domain.WarrantyRepository
import mappers.customerAccountToRheemWarrantyContractor
import mappers.ownerToRheemHomeowner
import mappers.selectedFailedPartsToRheemWarrantyItems
import mappers.selectedReplacementsToRheemWarrantyItems
import mappers.toUnitInformationModel
import model.BillOfMaterials
import model.ClaimFilter
import model.ClaimItem
import models.ClaimsSummary
import models.CreditMemoPrepareResponse
import models.CreditMemoValidateResponse
import entity.FailedPart
import models.FilterValues
import models.ItemDetail
import models.SalesOrderCreateResponse
import entity.SalesOrderItem
import model.SalesOrderReplacementParts
import models.SearchOrderCriteria
import models.SelectedFailedPart
import model.UnitInformationModel
import remote.WarrantyRemoteDataSource
import requests.BillOfMaterialsRequest
import requests.CreditMemoPrepareRequest
import requests.CreditMemoValidateRequest
import requests.NewOrderVerificationRequest
import requests.SalesOrderCreateRequest
import requests.SalesOrderValidateRequest
import search.SearchRepository
import io.reactivex.rxjava3.core.Single

/**
 * customLoggingHandler is private, yet the companion's logging callbacks reach it through the
 * repository instance passed to them.
 */
class WarrantyClaimsRepositoryImpl(
    private val warrantyLocalDataSource: LocalDataStore,
    private val warrantyRemoteDataSource: WarrantyRemoteDataSource,
    private val customLoggingHandler: Logger,
    private val searchRepository: SearchRepository
) : WarrantyRepository {


    /**
     * Nothing in getBillOfMaterials stores its result, so a fetched bill is only in the local
     * store once a caller passes it here; getCachedBillOfMaterials reads it back.
     */
    override fun saveBillOfMaterials(billOfMaterials: BillOfMaterials) {
        warrantyLocalDataSource.saveBillOfMaterials(billOfMaterials)
    }


    /**
     * Returned without logging hooks, so a failed search reaches the subscriber with no log entry
     * from this class.
     */
    override fun searchOrders(searchOrderCriteria: SearchOrderCriteria): Single<List<SalesOrderItem>> {
        return warrantyRemoteDataSource.searchOrders(searchOrderCriteria)
    }
    /**
     * claimFilter is forwarded even when null, and the accounts travel as one pre-joined string
     * that the caller must assemble. The hooks only log and leave the emitted summary or error
     * untouched.
     */
    override fun getClaimsSummary(limit: Int, claimFilter: ClaimFilter?, accountCommaSeparated: String): Single<ClaimsSummary> {
        return warrantyRemoteDataSource
            .getClaimsSummary(limit, claimFilter, accountCommaSeparated)
            .doOnSuccess { onClaimsSummarySuccess(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnError { onClaimsSummaryError(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * Same pattern as getClaimsSummary: the value passes through, and success or failure is logged
     * first.
     */
    override fun getFilterValues(): Single<FilterValues> {
        return warrantyRemoteDataSource
            .getFilterValues()
            .doOnSuccess { onFilterValuesSuccess(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnError { onFilterValuesError(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * Reads back whatever saveBillOfMaterials stored.
     */
    override fun getCachedBillOfMaterials(): Single<BillOfMaterials> {
        return warrantyLocalDataSource.observeBillOfMaterials()
    }

    /**
     * Unlike the other cached reads this is synchronous and nullable; it is the counterpart of
     * saveClaimFilter and clearCache.
     */
    override fun getCachedClaimFilter(): ClaimFilter? {
        return warrantyLocalDataSource.getClaimFilter()
    }



    /**
     * Forwards the flag to the local store's setFlag.
     */
    override fun setFilterEnabled(enabled: Boolean) {
        warrantyLocalDataSource.setFlag(enabled)
    }

    /**
     * The saved claim items come from the local store's filter fields.
     */
    override fun getSavedItems(): Single<List<ClaimItem>> {
        return warrantyLocalDataSource.observeFilterFields()
    }

    /**
     * No logging hooks here, same as searchOrders and checkClaimExists.
     */
    override fun getItemDetails(itemGUID: String): Single<ItemDetail> {
        return warrantyRemoteDataSource
            .getItemDetails(itemGUID)

    }

    /**
     * Clears only the claim filter; the cached bill of materials, replacement parts and unit
     * information are not touched by this call.
     */
    override fun clearCache() {
        return warrantyLocalDataSource.clearClaimFilter()

    }

    /**
     * getSalesOrderReplacementParts does not cache its result, so this is how fetched parts reach
     * the local store.
     */
    override fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts) {
        warrantyLocalDataSource.saveSalesOrderReplacementParts(salesOrderReplacementParts)
    }

    /**
     * Counterpart of saveSalesOrderReplacementParts.
     */
    override fun getSavedSalesOrderReplacementParts(): Single<SalesOrderReplacementParts> {
        return warrantyLocalDataSource.observeSalesOrderReplacementParts()
    }

    /**
     * searchEntitlement does not store the unit it finds; callers persist it here for
     * getUnitInformation.
     */
    override fun saveUnitInformation(unitInformationModel: UnitInformationModel) {
        warrantyLocalDataSource.saveUnitInformation(unitInformationModel)
    }

    /**
     * Read back by getCachedClaimFilter and removed by clearCache.
     */
    override fun saveClaimFilter(claimFilter: ClaimFilter) {
        warrantyLocalDataSource.saveClaimFilter(claimFilter)
    }

    override fun checkClaimExists(claimGUID: String): Single<Boolean> {
        return warrantyRemoteDataSource.checkClaimExists(claimGUID)
    }

    /**
     * Counterpart of saveUnitInformation.
     */
    override fun getUnitInformation(): Single<UnitInformationModel> {
        return warrantyLocalDataSource.observeUnitInformation()
    }

    /**
     * Fetches a bill of materials remotely; the result is logged but not cached.
     */
    override fun getBillOfMaterials(
        serialNumber: String,
        customerAccountNumber: String?,
        preferredBranchId: String,
        vendor: String,
        showOnlyEcomProducts: Boolean
    ): Single<BillOfMaterials> {
        // Arguments are positional and follow the request constructor's order, not this method's
        // parameter order. Swapping two of the String values would still compile.
        val request = BillOfMaterialsRequest(
            preferredBranchId,
            customerAccountNumber,
            serialNumber,
            vendor,
            showOnlyEcomProducts
        )
        // The lambdas have no receiver, so this is the repository, as with
        // this@WarrantyClaimsRepositoryImpl elsewhere. The success entry is logged with the text
        // onSuccess/getReplacementParts.
        return warrantyRemoteDataSource
            .getBillOfMaterials(request)
            .doOnError { onBillOfMaterialsError(this, it) }
            .doOnSuccess { onBillOfMaterialsSuccess(this, it) }
    }

    /**
     * Both hooks only log; the fetched parts are not cached here.
     */
    override fun getSalesOrderReplacementParts(salesOrderItem: SalesOrderItem): Single<SalesOrderReplacementParts> {
        return warrantyRemoteDataSource
            .getSalesOrderReplacementParts(salesOrderItem)
            .doOnError { onSalesOrderReplacementPartsError(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnSuccess { onSalesOrderReplacementPartsSuccess(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * The flatMap into Single.just converts the entitlement data to a UnitInformationModel. If
     * that conversion throws, the error flows downstream, so the doOnError after it logs it too.
     */
    override fun searchEntitlement(parameters: Map<String, String?>): Single<UnitInformationModel> {
        return searchRepository
            .searchEntitlementSingle(parameters)
            .flatMap { successResultsEntitlement ->
                // Map the entitlement payload to the unit information model
                Single.just(successResultsEntitlement.data.toUnitInformationModel())
            }
            .doOnError { onSearchEntitlementError(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnSuccess { onSearchEntitlementSuccess(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * The reply is typed as CreditMemoValidateResponse, the same type getCreditMemoValidate
     * returns.
     */
    override fun getNewOrderVerification(
        serialNumber:String,
        customerAccount: Account?,
        unitInformationModel: UnitInformationModel,
        customerName: String?,
        customerEmail: String,
        preferredBranchId: String,
        selectedReplacements: List<FailedPart>,
        micronUnitItemId: String,
        vendor: String
    ): Single<CreditMemoValidateResponse> {
        // preferredBranchId.toInt() runs while the request is built, before any Single exists. A
        // non-numeric id such as "B12" throws NumberFormatException straight to the caller,
        // bypassing doOnError. "0042" gives branchId 42 while unitBranchId keeps "0042". A null
        // installationDate is sent as an empty string, and micronUnitItemId feeds both
        // mincronUnitGuid and the item mapper.
        val newOrderVerificationRequest = NewOrderVerificationRequest(
            salesOrderValidateRequest = SalesOrderValidateRequest(
                branchId = preferredBranchId.toInt(),
                rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                homeOwner = ownerToRheemHomeowner(unitInformationModel),
                installationDate = unitInformationModel.installationDate ?: "",
                mincronUnitGuid = micronUnitItemId,
                unitBranchId = preferredBranchId,
                unitModelNumber = unitInformationModel.modelNumber,
                unitSerialNumber = unitInformationModel.serialNumber,
                rheemWarrantyItems = selectedReplacementsToRheemWarrantyItems(
                    micronUnitItemId,
                    preferredBranchId,
                    selectedReplacements,
                    customerName,
                    customerEmail
                )
            ),
            vendor = vendor
        )
        // Logging hooks only; the verification response is passed to the subscriber unchanged.
        return warrantyRemoteDataSource.getNewOrderVerification(
            newOrderVerificationRequest
        )
            .doOnSuccess {
                onNewOrderVerificationSuccess(this, it)
            }
            .doOnError {
                onNewOrderVerificationError(this, it)
            }

    }
    /**
     * Sends the same payload as getNewOrderVerification, so changes to one request-building block
     * usually belong in both.
     */
    override fun createSalesOrder(
        serialNumber:String,
        customerAccount: Account?,
        unitInformationModel: UnitInformationModel,
        customerName: String?,
        customerEmail: String,
        preferredBranchId: String,
        selectedReplacements: List<FailedPart>,
        micronUnitItemId: String,
        vendor: String
    ): Single<SalesOrderCreateResponse> {

        // The single validate payload is wrapped as a one-element claims list. The same toInt()
        // parsing rule applies, so a bad branch id throws before the remote call.
        val salesOrderCreateRequest = SalesOrderCreateRequest(
            claims = listOf(
                SalesOrderValidateRequest(
                    branchId = preferredBranchId.toInt(),
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    installationDate = unitInformationModel.installationDate ?: "",
                    mincronUnitGuid = micronUnitItemId,
                    unitBranchId = preferredBranchId,
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    rheemWarrantyItems = selectedReplacementsToRheemWarrantyItems(
                        micronUnitItemId,
                        preferredBranchId,
                        selectedReplacements,
                        customerName,
                        customerEmail
                    )
                )
            ),
            vendor = vendor
        )
        // The remote method is getSalesOrderCreate; its success is logged as
        // onSuccess/getSalesOrderCreate.
        return warrantyRemoteDataSource.getSalesOrderCreate(salesOrderCreateRequest)
            .doOnSuccess {
                onSalesOrderCreateSuccess(this, it)
            }
            .doOnError {
                onSalesOrderCreateError(this, it)
            }

    }


    /**
     * The branch id arrives as an Int, so nothing is parsed here and unitBranchId is its decimal
     * text, e.g. 42 becomes "42".
     */
    override fun getCreditMemoValidate(
        serialNumber:String,
        customerAccount: Account?,
        unitInformationModel: UnitInformationModel,
        customerName: String?,
        customerEmail: String,
        orderBranchId: Int,
        selectedFailedParts: List<SelectedFailedPart>,
        vendor: String
    ): Single<CreditMemoValidateResponse> {
        // mincronUnitGuid comes from the first selected failed part only, or is empty when the
        // list is empty. Every part in the list still goes to
        // selectedFailedPartsToRheemWarrantyItems.
        val creditMemoValidateRequest = CreditMemoValidateRequest(

                SalesOrderValidateRequest(
                    branchId = orderBranchId,
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    installationDate = unitInformationModel.installationDate ?: "",
                    mincronUnitGuid = if (selectedFailedParts.isNotEmpty()) selectedFailedParts.first().micronUnitGuid else "",
                    unitBranchId = orderBranchId.toString(),
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    rheemWarrantyItems = selectedFailedPartsToRheemWarrantyItems(orderBranchId,
                        selectedFailedParts,
                        customerName,
                        customerEmail)
                ),
            vendor = vendor
        )
        // Errors and results pass through after being logged.
        return warrantyRemoteDataSource.getCreditMemoValidate(
            creditMemoValidateRequest
        )
            .doOnError { onCreditMemoValidateError(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnSuccess { onCreditMemoValidateSuccess(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * Builds the same SalesOrderValidateRequest as getCreditMemoValidate but wraps it in a
     * CreditMemoPrepareRequest and calls the prepare endpoint. Keep the two constructions in step.
     */
    override fun getCreditMemoPrepare(
        serialNumber:String,
        customerAccount: Account?,
        unitInformationModel: UnitInformationModel,
        customerName: String?,
        customerEmail: String,
        orderBranchId: Int,
        selectedFailedParts: List<SelectedFailedPart>,
        vendor: String
    ): Single<CreditMemoPrepareResponse> {
        // Same first-part rule for mincronUnitGuid: an empty selection sends an empty string.
        val creditMemoPrepareRequest = CreditMemoPrepareRequest(

                SalesOrderValidateRequest(
                    branchId = orderBranchId,
                    rheemWarrantyContractor = customerAccountToRheemWarrantyContractor(customerAccount),
                    homeOwner = ownerToRheemHomeowner(unitInformationModel),
                    installationDate = unitInformationModel.installationDate ?: "",
                    mincronUnitGuid = if (selectedFailedParts.isNotEmpty()) selectedFailedParts.first().micronUnitGuid else "",
                    unitBranchId = orderBranchId.toString(),
                    unitModelNumber = unitInformationModel.modelNumber,
                    unitSerialNumber = unitInformationModel.serialNumber,
                    rheemWarrantyItems = selectedFailedPartsToRheemWarrantyItems(orderBranchId,
                        selectedFailedParts,
                        customerName,
                        customerEmail)
                ),
                vendor = vendor
        )
        // Logging hooks only, as in getCreditMemoValidate.
        return warrantyRemoteDataSource.getCreditMemoPrepare(
            creditMemoPrepareRequest
        )
            .doOnError { onCreditMemoPrepareError(this@WarrantyClaimsRepositoryImpl, it) }
            .doOnSuccess { onCreditMemoPrepareSuccess(this@WarrantyClaimsRepositoryImpl, it) }
    }

    /**
     * The callbacks live here and take the repository as a parameter, so they reach its logger
     * through that instance.
     */
    companion object {

        /**
         * Every entry from this class carries this simple class name, so only the message text
         * tells the calls apart.
         */
        private val TAG = WarrantyClaimsRepositoryImpl::class.java.simpleName

        // Logging callbacks for the remote calls above.
        private fun onBillOfMaterialsError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            // Logs at level 'e' with the throwable's message, which may be null and is passed on
            // as is.
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * Success callbacks ignore the received value and log only a fixed line at level 'v'.
         */
        private fun onBillOfMaterialsSuccess(repository: WarrantyClaimsRepositoryImpl, it: BillOfMaterials) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getReplacementParts"
            )
        }

        /**
         * Fixed verbose line for getClaimsSummary; the summary itself is not logged.
         */
        private fun onClaimsSummarySuccess(repository: WarrantyClaimsRepositoryImpl, it: ClaimsSummary) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getClaimsSummary"
            )
        }



        /**
         * Same error format as every other error callback here.
         */
        private fun onFilterValuesError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }


        private fun onClaimsSummaryError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * Fixed verbose line for getFilterValues.
         */
        private fun onFilterValuesSuccess(repository: WarrantyClaimsRepositoryImpl, it: FilterValues) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getFilterValues"
            )
        }
        private fun onCreditMemoPrepareError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * The prepare response is not inspected; only the call name is logged.
         */
        private fun onCreditMemoPrepareSuccess(repository: WarrantyClaimsRepositoryImpl, it: CreditMemoPrepareResponse) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getCreditMemoPrepare"
            )
        }
        private fun onCreditMemoValidateError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * Used only by getCreditMemoValidate, although getNewOrderVerification emits the same
         * response type.
         */
        private fun onCreditMemoValidateSuccess(repository: WarrantyClaimsRepositoryImpl, it: CreditMemoValidateResponse) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getCreditMemoValidate"
            )
        }
        private fun onNewOrderVerificationError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * Logged under onSuccess/getNewOrderVerification, separate from the credit-memo validate
         * entry.
         */
        private fun onNewOrderVerificationSuccess(repository: WarrantyClaimsRepositoryImpl, it: CreditMemoValidateResponse) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getNewOrderVerification"
            )
        }
        private fun onSalesOrderCreateError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        private fun onSalesOrderCreateSuccess(repository: WarrantyClaimsRepositoryImpl, it: SalesOrderCreateResponse) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getSalesOrderCreate"
            )
        }

        /**
         * Also receives failures from the entitlement-to-unit conversion, since the hook sits
         * after the flatMap.
         */
        private fun onSearchEntitlementError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * The converted unit is not logged, only the call name.
         */
        private fun onSearchEntitlementSuccess(repository: WarrantyClaimsRepositoryImpl, unitInformationModel: UnitInformationModel) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/searchEntitlement"
            )
        }

        private fun onSalesOrderReplacementPartsError(repository: WarrantyClaimsRepositoryImpl, throwable: Throwable) {
            repository.customLoggingHandler.sendLogToHandler(TAG, 'e', throwable.message, true)
        }

        /**
         * Logs success for getSalesOrderReplacementParts; the parts themselves are not logged.
         */
        private fun onSalesOrderReplacementPartsSuccess(repository: WarrantyClaimsRepositoryImpl, it: SalesOrderReplacementParts) {
            repository.customLoggingHandler.sendLogToHandler(
                TAG,
                'v',
                "onSuccess/getSalesOrderReplacementParts"
            )
        }
    }
}
