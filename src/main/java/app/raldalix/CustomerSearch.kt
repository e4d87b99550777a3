/*
 * Declares searching customers by a string, within a numeric region and an optional branch id.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.Customer

interface CustomerSearch {
    fun searchCustomers(
        customers: String,
        regionId: Int,
        branchId: String?
    ): Single<List<Customer>>
}
