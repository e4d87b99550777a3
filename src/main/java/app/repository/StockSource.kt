/*
 * Declares stock lookups, each delivered once through a Single: the stock card list, the pending
 * jobs for a user id, and the shopping lists available for a stock group and account.
 */
package app.repository

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult
import com.selveno.domain.models.stock.stockCardList.StockListResultData
import io.reactivex.rxjava3.core.Single

interface StockSource {
    fun getStockList(): Single<StockListResultData>
    fun getPendingJobs(userId: Int): Single<PendingJobsListResult>
    fun getAvailableShoppingList(stockGroupId: Int, accountId: Int): Single<AvailableShoppingListResult>
}
