/*
 * Compresses picked or captured bitmaps off the main thread and keeps a Base64 copy of each, keyed
 * by the caller's position. It uploads all kept copies for a case through CaseImageUploader.
 * compressImage feeds the cache and removeImage prunes it. uploadImages sends whatever the cache
 * holds at call time. Each result is reported through one of the LiveData fields. Rx subscriptions
 * collect in one CompositeDisposable, which is cleared on ON_DESTROY.
 */
package selveno.raldalix.presentation.ui.addimages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.raldalix.CaseImageUploader
import io.reactivex.rxjava3.core.Single
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import logging.Logger
import io.reactivex.rxjava3.kotlin.addTo

class UploadImagesViewModel(
    private val logger: Logger,
    private val uploadImagesUseCase: CaseImageUploader
) : ViewModel(), LifecycleObserver {
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Position to encoded JPEG. It is concurrent because compression writes from the io scheduler
     * while removeImage and uploadImages run on the caller's thread. Compressing again at the same
     * position overwrites the entry.
     */
    private val hashMapOfImages = ConcurrentHashMap<Int, String>()

    var onImageCompressed: MutableLiveData<Bitmap> = MutableLiveData()
    var onImageNotCompressed: MutableLiveData<Throwable> = MutableLiveData()
    var onImagesUploaded: MutableLiveData<Boolean> = MutableLiveData()
    var onImagesNotUploaded: MutableLiveData<Throwable> = MutableLiveData()
    var onNoImagesError: MutableLiveData<Throwable> = MutableLiveData()

    /**
     * Scales, JPEG-encodes at quality 50, and caches the bytes. It then decodes those same bytes,
     * so the returned preview shows exactly what will be uploaded. The Throwable on failure
     * reaches compressImage's error callback.
     */
    private fun compressBitmap2(bitmap: Bitmap, position: Int): Bitmap {
        val bos = ByteArrayOutputStream()
        val compressed = scaleBitmapIfNecessary(bitmap).compress(
            Bitmap.CompressFormat.JPEG,
            /** jpeg compression quality percentage */50, bos
        )
        if (!compressed)
            throw Throwable("Could not compress image")
        val imageBytes = bos.toByteArray()
        cacheEncodedImage(imageBytes, position)
        return BitmapFactory.decodeStream(ByteArrayInputStream(imageBytes))
    }

    private fun scaleBitmapIfNecessary(bitmap: Bitmap): Bitmap {
        var scaledBitmap = bitmap
        val numOfPixels = scaledBitmap.width * scaledBitmap.height

        // if the photo has more than 2 million pixels scale down the photo for compression process
        if (numOfPixels > 2073600) {
            // Integer division, applied to each side, so the pixel count drops by about the factor
            // squared. For 4000x3000 = 12,000,000 pixels, the factor is 5 and the result is
            // 800x600. For 3000x1000 = 3,000,000 pixels, the factor is 1 and the image stays
            // unscaled.
            val scalingFactor = numOfPixels / 2073600
            if (scalingFactor > 1) {
                val newWidth = scaledBitmap.width / scalingFactor
                val newHeight = scaledBitmap.height / scalingFactor
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true)
                } catch (illegalArgument: IllegalArgumentException) {
                    // If scaling fails, the error is logged and the unscaled bitmap is kept and
                    // compressed.
                    logger.sendLog(
                        Logger.ERROR,
                        TAG,
                        "scaleBitmapIfNecessary had an error. ${illegalArgument.message}",
                        true
                    )
                }
            }
        }
        return scaledBitmap
    }

    private fun cacheEncodedImage(imageBytes: ByteArray, position: Int) {
        // The string uses the URL-safe alphabet (- and _ instead of + and /), has no line breaks
        // and has no trailing = padding.
        val encodedImage = Base64.encodeToString(imageBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        hashMapOfImages[position] = encodedImage
    }

    /**
     * Disposing here stops pending compressions and uploads from posting results after the
     * observed owner is destroyed. clear, unlike dispose, lets later subscriptions still be added.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        disposables.clear()
    }

    /**
     * Work runs on the io scheduler. The success value is the decoded preview, and any failure is
     * logged and posted to onImageNotCompressed.
     */
    fun compressImage(bitmap: Bitmap, position: Int) {
        Single.fromCallable {
            compressBitmap2(bitmap, position)
        }.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onImageCompressed.postValue(it)
                },
                {
                    logger.log(Logger.ERROR, TAG, "Error processing/compressing image from intent: ${it.message}")
                    onImageNotCompressed.postValue(it)
                }
            )
            .addTo(disposables)
    }

    fun removeImage(position: Int) {
        // Removing a position that was never cached does nothing.
        hashMapOfImages.remove(position)
    }

    fun uploadImages(salesforceCaseId: String) {
        // The upload order is the map's iteration order, which is not guaranteed to follow
        // position.
        val imagesAsListOfLines = hashMapOfImages.values.toList()

        // With nothing cached, no upload is started and only onNoImagesError is posted.
        if (imagesAsListOfLines.isEmpty()) {
            onNoImagesError.postValue(Throwable("User hasn't taken or uploaded any images yet"))
            return
        }

        uploadImagesUseCase.uploadImages(imagesAsListOfLines, salesforceCaseId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                onImagesUploaded.postValue(true)
            }, {
                onImagesNotUploaded.postValue(it)
            }).addTo(disposables)
    }

    companion object {
        private val TAG = UploadImagesViewModel::class.java.simpleName
    }
}
