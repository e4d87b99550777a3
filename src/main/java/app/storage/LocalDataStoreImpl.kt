/*
 * Persists each model as a Gson JSON string through AppPreferences and reads it back on demand.
 * Bill of materials and unit information are mapped to their response types before serializing and
 * mapped back after parsing, while sales order parts and claim filters are serialized as they are.
 * Each observe method reads and parses at call time and wraps the result in Single.just, so a
 * Single holds the stored state from when it was obtained, not from when it is subscribed. Filter
 * fields are a fixed in-memory list that touches no storage.
 */
package app.storage

import android.content.Context
import com.google.gson.Gson
import mapper.convertToBillOfMaterialsResponse
import mapper.getBillOfMaterials
import mapper.toUnitInformationModel
import mapper.toUnitInformationModelResponse
import model.BillOfMaterials
import model.ClaimFilter
import model.ClaimItem
import model.SalesOrderReplacementParts
import model.SearchOrderType
import model.UnitInformationModel
import preferences.AppPreferences
import response.BillOfMaterialsResponse
import response.UnitInformationModelResponse
import io.reactivex.rxjava3.core.Single

class LocalDataStoreImpl(
    private val context: Context,
    private val sharedPreferencesWrapper: AppPreferences,
) : LocalDataStore {

    /**
     * Pairs with observeBillOfMaterials: both use the Alt variants and the key billOfMaterials, so
     * changing either side alone breaks the read.
     */
    override fun saveBillOfMaterials(billOfMaterials: BillOfMaterials) {
        sharedPreferencesWrapper.saveStringUnderPrefsNameAlt(
            context,
            Gson().toJson(billOfMaterials.convertToBillOfMaterialsResponse()),
            "billOfMaterials",
        )
    }

    /**
     * Gson returns null when given a null string, so if the preferences yield no stored filter,
     * this returns null too.
     */
    override fun getClaimFilter(): ClaimFilter? {
        return Gson().fromJson(
            sharedPreferencesWrapper.getClaimFilter(context),
            ClaimFilter::class.java,
        )
    }

    /**
     * Arguments are evaluated first, so the stored JSON is read and mapped when this method runs,
     * before Single.just.
     */
    override fun observeBillOfMaterials(): Single<BillOfMaterials> {
        return Single.just(
            getBillOfMaterials(
                Gson().fromJson(
                    sharedPreferencesWrapper.getStoredStringByNameAlt(context, "billOfMaterials"),
                    BillOfMaterialsResponse::class.java,
                ),
            ),
        )
    }

    /**
     * Only forwarded to AppPreferences; nothing in this class reads the flag back.
     */
    override fun setFlag(warranty: Boolean) {
        sharedPreferencesWrapper.setFromWarranty(context, warranty)
    }

    /**
     * Builds a new list on every call; index runs from 1 to 5 and name equals title, e.g. the last
     * entry is ClaimItem("Serial number", "5", "Serial number",
     * SearchOrderType.SERIAL_NUMBER.type).
     */
    override fun observeFilterFields(): Single<List<ClaimItem>> {
        return Single.just(
            listOf(
                createFilterFieldDescriptor(
                    "Sales order number",
                    "1",
                    "Sales order number",
                    SearchOrderType.SALES_ORDER.type,
                ),
                createFilterFieldDescriptor(
                    "Replacement part number",
                    "2",
                    "Replacement part number",
                    SearchOrderType.MINCRON_ITEM_NUMBER.type,
                ),
                createFilterFieldDescriptor(
                    "Purchase order number",
                    "3",
                    "Purchase order number",
                    SearchOrderType.PO_NUMBER.type,
                ),
                createFilterFieldDescriptor(
                    "Job Name",
                    "4",
                    "Job Name",
                    SearchOrderType.JOB_NAME.type,
                ),
                createFilterFieldDescriptor(
                    "Serial number",
                    "5",
                    "Serial number",
                    SearchOrderType.SERIAL_NUMBER.type,
                ),
            ),
        )
    }

    /**
     * Stores null through the same setter saveClaimFilter uses, rather than through a separate
     * remove call.
     */
    override fun clearClaimFilter() {
        sharedPreferencesWrapper.setClaimFilter(context, null)
    }

    /**
     * Uses the Alt2 variants and the key unitInformationModel, which observeUnitInformation reads
     * with the matching Alt2 getter.
     */
    override fun saveUnitInformation(unitInformationModel: UnitInformationModel) {
        sharedPreferencesWrapper.saveStringUnderPrefsNameAlt2(
            context,
            Gson().toJson(unitInformationModel.toUnitInformationModelResponse()),
            "unitInformationModel",
        )
    }

    override fun saveClaimFilter(claimFilter: ClaimFilter) {
        sharedPreferencesWrapper.setClaimFilter(context, Gson().toJson(claimFilter))
    }

    /** region Private Methods */
    private fun createFilterFieldDescriptor(
        name: String,
        index: String,
        title: String,
        orderType: String,
    ): ClaimItem {
        // Fields are passed positionally, so the parameter order here must match the ClaimItem
        // constructor.
        return ClaimItem(
            name,
            index,
            title,
            orderType,
        )
    }

    /** endregion Private Methods */

    override fun observeUnitInformation(): Single<UnitInformationModel> {
        // Parsed into the response type first; toUnitInformationModel then converts it, the
        // reverse of the mapping done when saving.
        val unitInformationModelResponse: UnitInformationModelResponse = Gson().fromJson(
            sharedPreferencesWrapper.getStoredStringByNameAlt2(context, "unitInformationModel"),
            UnitInformationModelResponse::class.java,
        )
        return Single.just(unitInformationModelResponse.toUnitInformationModel())
    }

    /**
     * Serialized directly with no mapper and stored through the unsuffixed save method, which
     * observeSalesOrderReplacementParts reads back with the same key.
     */
    override fun saveSalesOrderReplacementParts(salesOrderReplacementParts: SalesOrderReplacementParts) {
        sharedPreferencesWrapper.saveStringUnderPrefsName(
            context,
            Gson().toJson(salesOrderReplacementParts),
            "salesOrderReplacementParts",
        )
    }

    override fun observeSalesOrderReplacementParts(): Single<SalesOrderReplacementParts> {
        return Single.just(
            Gson().fromJson(
                sharedPreferencesWrapper.getStoredStringByName(context, "salesOrderReplacementParts"),
                SalesOrderReplacementParts::class.java,
            ),
        )
    }
}
