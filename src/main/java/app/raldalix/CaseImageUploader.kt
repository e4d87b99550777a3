/*
 * Declares uploading a list of image strings to one case, completing without a value.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Completable

interface CaseImageUploader {
    fun uploadImages(images: List<String>, salesforceCaseId: String): Completable
}
