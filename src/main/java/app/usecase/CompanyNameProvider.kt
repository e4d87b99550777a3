/*
 * A contract that emits the company name as a Single.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single

interface CompanyNameProvider {
    operator fun invoke(): Single<String>
}
