/*
 * Loads what the video chat request form needs and sends it as a case. Customer profile, phone and
 * company are read when the observed lifecycle reaches ON_CREATE, and each is posted into a value
 * LiveData or a matching error LiveData. The entitlement search turns a serial number into a model
 * number, or into a list of suggested model numbers when it fails with a PartsErrorException that
 * carries errors. Every Rx chain subscribes on the io scheduler, delivers on the main thread and
 * is kept in one CompositeDisposable that ON_DESTROY clears, while the public getters expose these
 * values, most through a filter that drops nulls.
 */
package selveno.raldalix.presentation.ui.videochatform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import model.CaseWithPhoneResponse
import app.deeplink.BrandCode
import scan.ScanSource
import app.contractor.PartsErrorException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import app.profile.CustomerProfile
import app.repository.SearchSource
import app.usecase.BranchInfoUseCase
import app.usecase.CustomerInfoProvider
import app.usecase.CustomerProfileProvider
import app.usecase.UserPhoneUseCase
import app.usecase.ValidationStateSource
import warranty.model.WarrantyResponse
import app.contractor.web.WarrantySearchHelper
import app.raldalix.CaseWithPhoneCreator

class RaldalixRequestVideoChatViewModel(
    private val getCustomerProfileUseCase: CustomerProfileProvider,
    private val getUserPhoneNumberUseCase: UserPhoneUseCase,
    private val getCustomerInfoDataUseCase: CustomerInfoProvider,
    private val getPreferredBranchDetailsUseCase: BranchInfoUseCase,
    private val searchRepository: SearchSource,
    private val createCaseUseCase: CaseWithPhoneCreator,
    private val isUserAWebOnlyCustomerUseCase: ValidationStateSource,
) : ViewModel(), LifecycleObserver {

    /**
     * Holds every subscription this class starts; clear() disposes them but keeps the container
     * usable for later subscriptions.
     */
    private val disposables = CompositeDisposable()

    // Manufacturer id sent with entitlement searches
    private val manufacturerId: String
        get() = if ("CE" == BrandCode.GM.name) WarrantySearchHelper.getBrandName() else "carrier"

    val customerProfile = MutableLiveData<CustomerProfile?>()
    val customerInfoError = MutableLiveData<Throwable?>()

    val phoneNumber: MutableLiveData<String> = MutableLiveData()
    val phoneError: MutableLiveData<Throwable?> = MutableLiveData()

    val companyName: MutableLiveData<String> = MutableLiveData()
    val companyError: MutableLiveData<Throwable?> = MutableLiveData()

    /**
     * Read fresh from the use case on each access, not cached.
     */
    val isWebOnlyCustomer: Boolean
        get() = isUserAWebOnlyCustomerUseCase.value()

    val modelNumber: MutableLiveData<String?> = MutableLiveData()
    val modelNumberError: MutableLiveData<Throwable?> = MutableLiveData()
    val modelNumberList: MutableLiveData<List<String>> = MutableLiveData()

    private fun extractModelNumber(result: WarrantyResponse): String = result.data.displayModelNum

    private fun postModelNumber(result: String) {
        modelNumber.postValue(result)
    }

    private fun handleModelError(error: Throwable) {
        // A PartsErrorException with at least one entry feeds the suggestions list; one with an
        // empty list, or any other error, goes to modelNumberError.
        if (error is PartsErrorException && error.errors.isNotEmpty()) {
            modelNumberList.postValue(error.errors)
        } else {
            modelNumberError.postValue(error)
        }
    }

    val caseCreated: MutableLiveData<CaseWithPhoneResponse?> = MutableLiveData<CaseWithPhoneResponse?>()
    val caseError: MutableLiveData<Throwable?> = MutableLiveData<Throwable?>()

    /**
     * Set only by onCaseCreated, before the success is posted, so anything reacting to caseCreated
     * already sees it; nothing here resets it to null.
     */
    var lastCaseResponse: CaseWithPhoneResponse? = null

    private fun onCaseCreated(response: CaseWithPhoneResponse) {
        lastCaseResponse = response
        caseCreated.postValue(response)
    }

    private fun onCaseError(error: Throwable) {
        caseError.postValue(error)
    }

    /**
     * Builds the query for searchRepository.search, adding optional keys only when they carry
     * something. For example, serial "S1", isCalifornia true, a null model and the default
     * lastName give manufacturer_id, serial_num, include=claim_history, search_type and
     * is_california_flag="true", with no model_num or last_name. A blank model number such as " "
     * is left out too.
     */
    private fun buildSearchParams(
        serialNumber: String,
        isCalifornia: Boolean,
        modelNumber: String? = null,
        lastName: String = ""
    ): Map<String, String> {
        val searchParams = mutableMapOf<String, String>()
        searchParams["manufacturer_id"] = manufacturerId
        searchParams["serial_num"] = serialNumber
        searchParams["include"] = "claim_history"
        searchParams["search_type"] = ScanSource.STANDARD.toString()

        if (!modelNumber.isNullOrBlank()) {
            searchParams["model_num"] = modelNumber
        }

        if (isCalifornia) {
            searchParams["is_california_flag"] = isCalifornia.toString()
        }

        if (lastName.isNotEmpty()) {
            searchParams["last_name"] = lastName
        }

        return searchParams
    }

    fun submitCase(
        firstName: String,
        lastName: String,
        phoneNumber: String,
        serialNumber: String?,
        modelNumber: String?,
        caseDescription: String,
        companyName: String,
    ) {
        // Failures reach onCaseError through the subscribe error callback, so nothing is thrown to
        // the caller; repeated calls start separate requests.
        createCaseUseCase
            .createCaseWithPhone(
                caseDescription = caseDescription,
                firstName = firstName,
                lastName = lastName,
                companyName = companyName,
                serialNumber = serialNumber,
                modelNumber = modelNumber,
                phoneNumber = phoneNumber,
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onCaseCreated, ::onCaseError)
            .addTo(disposables)
    }

    /**
     * Runs only if this instance is added as an observer of a lifecycle; clear() cancels in-flight
     * searches and case requests, so their results are never posted.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        disposables.clear()
    }

    private fun onCustomerProfileLoaded(profile: CustomerProfile) {
        customerProfile.postValue(profile)
    }

    private fun onCustomerProfileError(error: Throwable) {
        customerInfoError.postValue(error)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun loadCustomerInformation() {
        getCustomerProfileUseCase()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onCustomerProfileLoaded,
                ::onCustomerProfileError,
            )
            .addTo(disposables)

        // Unlike the profile, the phone number is read synchronously; a blank value is reported as
        // a phoneError rather than posted.
        val userPhone: String = getUserPhoneNumberUseCase.value()
        if (userPhone.isNotBlank()) {
            phoneNumber.postValue(userPhone)
        } else {
            phoneError.postValue(Throwable("Phone number is blank"))
        }

        // The let block yields Unit, so the elvis branch runs only when some link of the chain is
        // null; a present but blank company takes the inner else, and both paths post the same
        // error message.
        getCustomerInfoDataUseCase()?.primaryAccount?.companyName?.let { company ->
            if (company.isNotBlank()) {
                companyName.postValue(company)
            } else {
                companyError.postValue(Throwable("No company stored on primary account"))
            }
        } ?: companyError.postValue(Throwable("No company stored on primary account"))
    }

    fun searchEntitlement(
        unitSerialNumber: String,
        suggestedModelNumber: String? = null,
    ) {
        // With no preferred branch or no state, the null receiver of equals is compared to "CA"
        // and gives false; "ca" also counts as California because case is ignored.
        val isBranchInCali = getPreferredBranchDetailsUseCase.value()?.address?.state.equals("CA", ignoreCase = true)

        // extractModelNumber runs after observeOn, so it executes on the main thread; no lastName
        // is passed, so the search never sends last_name.
        searchRepository
            .search(
                buildSearchParams(
                    serialNumber = unitSerialNumber,
                    isCalifornia = isBranchInCali,
                    modelNumber = suggestedModelNumber
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(::extractModelNumber)
            .subscribe(::postModelNumber, ::handleModelError)
            .addTo(disposables)
    }

    /**
     * True once this view model has created a case, so the form does not send a second request
     * for the same session.
     */
    fun hasPendingRequest(): Boolean = lastCaseResponse != null

    /** The case created last by this view model, or null when none was created yet. */
    fun latestCreatedCase(): CaseWithPhoneResponse? = lastCaseResponse

    /** Looks up the unit's model number for the serial number the user typed or scanned. */
    fun searchModelNumber(serialNumber: String) {
        searchEntitlement(serialNumber)
    }

    /** Repeats the entitlement search for serialNumber with the model number the user picked. */
    fun selectModelNumber(serialNumber: String, modelNumber: String) {
        searchEntitlement(serialNumber, modelNumber)
    }

    /** Sends the form, with the model number before the serial number as the form reads them. */
    fun createCase(
        firstName: String,
        lastName: String,
        phoneNumber: String,
        modelNumber: String?,
        serialNumber: String?,
        caseDescription: String,
        companyName: String,
    ) {
        // Only reorders the arguments, since submitCase takes serialNumber before modelNumber.
        submitCase(firstName, lastName, phoneNumber, serialNumber, modelNumber, caseDescription, companyName)
    }

    /**
     * Each call builds a new MediatorLiveData over the same source.
     */
    fun customerProfile(): LiveData<CustomerProfile> = customerProfile.withoutNulls()

    fun phoneNumber(): LiveData<String> = phoneNumber

    fun company(): LiveData<String> = companyName

    /** The model number found by the entitlement search. */
    fun serialNumber(): LiveData<String> = modelNumber.withoutNulls()

    fun modelNumberSuggestions(): LiveData<List<String>> = modelNumberList

    fun modelNumberError(): LiveData<Throwable> = modelNumberError.withoutNulls()

    fun createCaseSuccess(): LiveData<CaseWithPhoneResponse> = caseCreated.withoutNulls()

    fun createCaseError(): LiveData<Throwable> = caseError.withoutNulls()

    /** The values of this LiveData with the nulls left out. */
    private fun <T : Any> LiveData<T?>.withoutNulls(): LiveData<T> {
        // MediatorLiveData listens to the source only while it has an active observer, and setting
        // value inside the source callback happens on the main thread where LiveData delivers; a
        // null posted to the source leaves the last non-null value in place.
        val result = MediatorLiveData<T>()
        result.addSource(this) { value -> if (value != null) result.value = value }
        return result
    }
}
