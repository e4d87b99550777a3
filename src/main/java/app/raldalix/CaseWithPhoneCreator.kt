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
}
