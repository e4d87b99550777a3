/*
 * Drives warranty lookups. It builds request parameter maps from the search fields, records
 * entered serial numbers in per-manufacturer recent-search history, refreshes the history adapter
 * and hands the map to a WarrantyRequestor. Preferences, the flag store and the Context come
 * lazily from Koin when first used, so Koin must already be started before any method that touches
 * them runs. The error helpers inspect only the first entry of an ErrorResponse's errors list.
 */
package app.contractor.web

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.contractor.FlagStore
import app.settings.AppSettings
import org.koin.java.KoinJavaComponent
import brand.Manufacturer
import history.SearchHistoryAdapter
import res.DrawableIds
import res.StringIds
import errors.ErrorResponse
import scan.ScanSource
import warranty.WarrantyRequestor
import preferences.AppPreferences
import java.util.Locale

object WarrantySearchHelper {

    /**
     * Koin resolves the value on the first getContext call, not when the object loads.
     */
    private val contextProvider: Lazy<Context> = KoinJavaComponent.inject(Context::class.java)
    private val sharedPrefsProvider: Lazy<AppPreferences> = KoinJavaComponent.inject(AppPreferences::class.java)
    /**
     * Holds the FlagStore that resetFlashLight reads through getWarrantyApi.
     */
    private val warrantyApiProvider: Lazy<FlagStore> = KoinJavaComponent.inject(FlagStore::class.java)

    private fun getWarrantyApi() = warrantyApiProvider.value

    @JvmStatic
    fun getSentLastName(warrantyData: Bundle?): String? {
        return warrantyData?.getString("sentLastName")
    }

    @JvmStatic
    fun hasFirstErrorDetail(warrantyError: ErrorResponse?): Boolean {
        // A null error, a null errors list or an empty list gives false; only the first detail's
        // code is checked, and later entries are ignored.
        val details = warrantyError?.errors ?: return false
        if (details.isEmpty()) return false
        return details[0]?.code != null
    }

    @JvmStatic
    fun hasErrorDetails(warrantyError: ErrorResponse?): Boolean {
        // Same guards as hasFirstErrorDetail, but this returns true only when the first detail
        // carries a message.
        val details = warrantyError?.errors ?: return false
        if (details.isEmpty()) return false
        return details.firstOrNull()?.message != null
    }

    @JvmStatic
    fun performProductSearch(
        context: Activity,
        manufacturer: String,
        serialNumberEditText: AutoCompleteTextView,
        currentSearchType: ScanSource,
        adapter: SearchHistoryAdapter,
        warrantyRequestor: WarrantyRequestor,
        isRheemBrand: Boolean,
        flashLightButton: ImageButton,
        llErrorHandler: LinearLayout,
        lastNameEditText: EditText,
        showQuestion: Boolean,
    ) {
        resetFlashLight(context, isRheemBrand, flashLightButton)
        var serialNum = serialNumberEditText.text.toString().trim()
        // The "Scan:" prefix goes only into history; the request below re-reads the raw field, so
        // " 123 " scanned by barcode is stored as "Scan:123" but sent as serial_num "123".
        if (currentSearchType == ScanSource.BARCODE) {
            serialNum = "Scan:$serialNum"
        }
        saveSearchHistory(context, serialNum, manufacturer)
        // The history is reloaded right after saving, so the adapter list reflects this search.
        adapter.setItems(getSearchHistory(context, manufacturer))
        llErrorHandler.visibility = View.GONE

        // LinkedHashMap keeps the parameters in insertion order.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["manufacturer_id"] = manufacturer
        params["serial_num"] = serialNumberEditText.text.toString().trim()
        params["include"] = "claim_history"
        params["search_type"] = currentSearchType.toString()

        // A field holding only spaces passes this check and sends an empty trimmed last name; the
        // name is saved under serialNum, which carries the "Scan:" prefix for barcode searches.
        if (lastNameEditText.text.isNotEmpty()) {
            val lastName = lastNameEditText.text.toString().trim()
            params["last_name"] = lastName
            getSharedPreferencesWrapper().saveModelNumberAndName(context, serialNum, lastName)
        }

        warrantyRequestor.requestWarranty(params)
    }

    @JvmStatic
    fun requestWarrantyBySerial(
        warrantyRequestor: WarrantyRequestor,
        serialNumberEditText: AutoCompleteTextView,
        productSerialNumber: String?,
        lastNameEditText: EditText,
        manufacturerId: String,
        selectedModel: String,
    ) {
        // Unlike performProductSearch, this saves no history, trims nothing and sends no
        // search_type, but it adds model_num.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["manufacturer_id"] = manufacturerId
        params["include"] = "claim_history"
        params["model_num"] = selectedModel
        // An empty field falls back to productSerialNumber, or to "" when that is null; any typed
        // text, even spaces, takes precedence.
        params["serial_num"] = if (serialNumberEditText.length() == 0) {
            productSerialNumber ?: ""
        } else {
            serialNumberEditText.text.toString()
        }
        // The last name is sent untrimmed and only when the field has text.
        if (lastNameEditText.length() > 0) {
            params["last_name"] = lastNameEditText.text.toString()
        }
        warrantyRequestor.requestWarranty(params)
    }

    @JvmStatic
    fun searchByManufacturer(
        context: Activity,
        manufacturer: String,
        serialNumber: String,
        currentSearchType: String,
        adapter: SearchHistoryAdapter,
        warrantyRequestor: WarrantyRequestor,
    ) {
        // The serial and search type are sent exactly as given; only the history copy is trimmed,
        // by saveSearchHistory.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["manufacturer_id"] = manufacturer
        params["serial_num"] = serialNumber
        params["include"] = "claim_history"
        params["search_type"] = currentSearchType
        saveSearchHistory(context, serialNumber, manufacturer)
        adapter.setItems(getSearchHistory(context, manufacturer))
        warrantyRequestor.requestWarranty(params)
    }

    @JvmStatic
    fun getSearchHistory(context: Activity, key: String): List<String> {
        return getSharedPreferencesWrapper().getRecentEntries(context, true, key)
    }

    @JvmStatic
    fun getRegularTypeface(context: Activity): Typeface {
        return FontLoader.getRegularFont(context)
    }

    @JvmStatic
    fun setTitleAndDescription(context: Activity, title: TextView, description: TextView) {
        title.setText(context.getText(StringIds.warrantyTitle))
        description.setText(context.getText(StringIds.warrantyDescription))
    }

    @JvmStatic
    fun resetFlashLight(context: Activity, isRheemBrand: Boolean, flashLightButton: ImageButton) {
        // Does nothing unless the brand flag is set; otherwise it clears the stored flash-light
        // flag and shows the off icon, so the button matches the state.
        if (isRheemBrand) {
            getWarrantyApi().setFlashLight(context, false)
            flashLightButton.setImageResource(DrawableIds.flashLightOff)
        }
    }

    /**
     * Trims the serial before storing it under the key, so padded and unpadded entries are stored
     * the same way.
     */
    fun saveSearchHistory(context: Activity, serialNumber: String, key: String) {
        getSharedPreferencesWrapper().addRecentEntry(context, serialNumber.trim(), key)
    }

    fun getContext(): Context = contextProvider.value

    fun getBrandName(): String {
        // Read-only and demo users get the fixed "rheemreadonly" string; everyone else gets the
        // brand name lowercased with the default locale.
        return if (AppSettings.isReadOnlyUser(getContext()) || AppSettings.isDemoUser(getContext())) {
            "rheemreadonly"
        } else {
            "Rheem".lowercase(Locale.getDefault())
        }
    }

    fun getSharedPreferencesWrapper(): AppPreferences = sharedPrefsProvider.value

    @JvmStatic
    fun validateBrand(brandName: String, manufacturer: Manufacturer) {
        // Intentionally empty.
    }

    @JvmStatic
    fun setCheckBoxListener(view: View, getCheckBoxStatus: (Boolean) -> Unit) {
        // Intentionally empty.
    }

    @JvmStatic
    fun setupSearchViews(
        context: Activity,
        view: View,
        manufacturer: Manufacturer,
        adapter: SearchHistoryAdapter,
        sharedPreferencesWrapper: AppPreferences,
        lastNameContainer: View,
        etSerialNumber: AutoCompleteTextView,
    ) {
        // Intentionally empty.
    }

    @JvmStatic
    fun setupViewListener(context: Activity, view: View) {
        // Intentionally empty.
    }

    @JvmStatic
    fun setupTextView(context: Activity, textView: TextView) {
        // Intentionally empty.
    }
}
