package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseWithPhoneResponse

interface CaseWithPhoneCreator {
    /**
     * appVersion and buildNumber may be null; every other field is required.
     */
    fun createCaseWithPhone(
        caseDescription: String,
        firstName: String,
        lastName: String,
        companyName: String,
        appVersion: String?,
        buildNumber: String?,
        phoneNumber: String,
    ): Single<CaseWithPhoneResponse>

    /**
     * Like the other createCaseWithPhone, with the unit's serial and model numbers sent along;
     * both may be null, as may appVersion and buildNumber.
     */
    fun createCaseWithPhone(
        caseDescription: String,
        firstName: String,
        lastName: String,
        companyName: String,
        serialNumber: String?,
        modelNumber: String?,
        phoneNumber: String,
        appVersion: String? = null,
        buildNumber: String? = null,
    ): Single<CaseWithPhoneResponse>
}
