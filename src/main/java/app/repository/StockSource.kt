package app.repository

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult
import com.selveno.domain.models.stock.stockCardList.StockListResultData
import io.reactivex.rxjava3.core.x_2

/**
 * Pending jobs are keyed by user; shopping lists need both a stock group and an account.
 */
interface StockSource {
    fun getStockList(): x_2<StockListResultData>
    fun getPendingJobs(userId: Int): x_2<PendingJobsListResult>
    fun getAvailableShoppingList(stockGroupId: Int, accountId: Int): x_2<AvailableShoppingListResult>
}
