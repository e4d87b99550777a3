/*
 * Implements CaseDocumentSubmitter by handing the document directly to the repository. It returns
 * the repository's Single as is, with no extra handling.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.CaseDocument
import model.CaseDocumentResponse
import repository.WingmanRepository

class CaseDocumentSubmitterImpl(
    private val raldalixRepository: WingmanRepository
) : CaseDocumentSubmitter {

    override fun submitCaseDocument(caseDocument: CaseDocument) : Single<CaseDocumentResponse> =
        raldalixRepository.submitCaseDocument(caseDocument)
}
