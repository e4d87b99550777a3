/*
 * Exposes one Boolean both as a Single through invoke and synchronously through value.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

interface ValidationStateSource {
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
