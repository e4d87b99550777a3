/*
 * A functional interface, so a lambda can supply the identifier Single.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

fun interface ContractorAssistIdSource {
    operator fun invoke(): Single<String>
}
