package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroSessionManager {
    val isOrderPlaced: Boolean

    /**
     * Read once and non-null, while the observe methods emit branch details over time.
     */
    val selectedBranch: String

    fun observeBranchName(): Single<String>

    fun observeBranchPhone(): Single<String>

    /**
     * refresh, requestDalratro and sync report only completion or failure.
     */
    fun refresh(): Completable

    fun setAdditionalOrdersEnabled(enabled: Boolean)

    fun requestDalratro(activity: AppCompatActivity): Completable

    fun saveOrder(order: Credentials)

    fun sync(): Completable
}
