/*
 * Implements CaseImageUploader by forwarding the image list and case id to the repository. The
 * Completable it returns is the repository's own.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Completable
import repository.WingmanRepository

class CaseImageUploaderImpl(
    private val raldalixRepository: WingmanRepository
) : CaseImageUploader {

    override fun uploadImages(images: List<String>, salesforceCaseId: String): Completable =
        raldalixRepository.uploadImages(images, salesforceCaseId)
}
