/*
 * Builds a CaseCreationRequest for a case tied to a phone number and sends it through the
 * repository. The two overloads differ only in whether serial and model numbers are filled in.
 * Each call first stores the phone number through the PhoneNumberSetter. It then reads the region
 * code, contact email and account number synchronously from the injected providers, so the request
 * carries their values at call time rather than at subscription. The app name is fixed, and a null
 * or blank region code is sent as null.
 */
package app.raldalix

import app.usecase.CachedRegionSource
import app.usecase.PhoneNumberSetter
import app.usecase.RegionCodeProvider
import app.usecase.UserIdProvider
import io.reactivex.rxjava3.core.Single
import model.CaseCreationRequest
import model.CaseWithPhoneResponse
import repository.WingmanRepository

class CaseWithPhoneCreatorImpl(
    private val raldalixRepository: WingmanRepository,
    private val getUserCurrentAccountNumberUseCase: UserIdProvider,
    private val getUserEmailUseCase: CachedRegionSource,
    private val savePhoneNumberUseCase: PhoneNumberSetter,
    private val getRegionCodeUseCase: RegionCodeProvider
) : CaseWithPhoneCreator {

    override fun createCaseWithPhone(
        caseDescription: String,
        firstName: String,
        lastName: String,
        companyName: String,
        appVersion: String?,
        buildNumber: String?,
        phoneNumber: String
    ): Single<CaseWithPhoneResponse> {

        // This runs eagerly, before any Single exists, so the number stays stored even if the
        // returned Single is never subscribed to or ends in an error.
        savePhoneNumberUseCase.setPhoneNumber(phoneNumber)

        // The code is read once and then filtered by takeIf below: a blank value such as "  " is
        // sent as null, while "US" passes through unchanged.
        val isoCountryCode = getRegionCodeUseCase.invoke()

        // The repository's Single is returned as is; every request field, including contactEmail
        // and accountNumber, is evaluated now, when this method runs.
        return raldalixRepository.createCaseWithPhone(
            CaseCreationRequest(
                contactEmail = getUserEmailUseCase.value(),
                comment = caseDescription,
                appName = "Raldalix",
                firstName = firstName,
                lastName = lastName,
                accountNumber = getUserCurrentAccountNumberUseCase.invoke(),
                accountName = companyName,
                phoneNumber = phoneNumber,
                appVersion = appVersion,
                buildNumber = buildNumber,
                userIsoCountryCode = isoCountryCode.takeIf { !it.isNullOrBlank() },
            )
        )
    }

    /**
     * Beyond the first overload, this one also sets serialNumber and modelNumber, passing either
     * through as null when absent without any check.
     */
    override fun createCaseWithPhone(
        caseDescription: String,
        firstName: String,
        lastName: String,
        companyName: String,
        serialNumber: String?,
        modelNumber: String?,
        phoneNumber: String,
        appVersion: String?,
        buildNumber: String?
    ): Single<CaseWithPhoneResponse> {
        // Same order as above: the number is saved first, and every field is read now.
        savePhoneNumberUseCase.setPhoneNumber(phoneNumber)

        val isoCountryCode = getRegionCodeUseCase.invoke()

        return raldalixRepository.createCaseWithPhone(
            CaseCreationRequest(
                contactEmail = getUserEmailUseCase.value(),
                comment = caseDescription,
                appName = "Raldalix",
                firstName = firstName,
                lastName = lastName,
                accountNumber = getUserCurrentAccountNumberUseCase.invoke(),
                accountName = companyName,
                phoneNumber = phoneNumber,
                appVersion = appVersion,
                buildNumber = buildNumber,
                userIsoCountryCode = isoCountryCode.takeIf { !it.isNullOrBlank() },
                serialNumber = serialNumber,
                modelNumber = modelNumber,
            )
        )
    }

    companion object
}
