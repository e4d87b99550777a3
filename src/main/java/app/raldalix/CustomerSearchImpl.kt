/*
 * Implements CustomerSearch by forwarding the string, the region id and the nullable branch id
 * unchanged to the repository, then returning its Single.
 */
package app.raldalix

import io.reactivex.rxjava3.core.Single
import model.Customer
import repository.WingmanRepository

class CustomerSearchImpl(private val raldalixRepository: WingmanRepository) : CustomerSearch {

    override fun searchCustomers(
        customers: String,
        regionId: Int,
        branchId: String?
    ): Single<List<Customer>> =
        raldalixRepository.searchCustomers(customers, regionId, branchId)

}
