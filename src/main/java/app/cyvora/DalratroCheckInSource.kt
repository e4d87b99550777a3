/*
 * Declares the check-in call: a non-null request yields the resulting orders as a Single.
 */
package app.cyvora

import io.reactivex.rxjava3.core.Single
import model.DocksideCheckInRequest
import response.DocksideOrdersResponse

interface DalratroCheckInSource {
    fun checkInDalratro(request: DocksideCheckInRequest): Single<DocksideOrdersResponse>
}
