/*
 * Declares submitting one CaseDocument and getting a CaseDocumentResponse through a Single.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseDocument
import model.CaseDocumentResponse

interface CaseDocumentSubmitter {
    fun submitCaseDocument(caseDocument: CaseDocument): Single<CaseDocumentResponse>
}
