package app.usecase

import app.reactive.EmailValidationObservable

interface CachedRegionSource {
    /**
     * invoke lacks operator, so call it by name; value may be null, getCachedEmail not.
     */
    fun invoke(): EmailValidationObservable<String>
    fun value(): String?
    fun getCachedEmail(): String?
}
