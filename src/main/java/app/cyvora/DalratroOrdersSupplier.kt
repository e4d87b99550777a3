/*
 * Supplies dockside orders as a Single and takes no request arguments.
 */
package app.cyvora

import io.reactivex.rxjava3.core.Single
import response.DocksideOrdersResponse

interface DalratroOrdersSupplier {
    operator fun invoke(): Single<DocksideOrdersResponse>
}
