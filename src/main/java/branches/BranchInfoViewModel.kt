/*
 * Looks up branches around the device through BranchLocator on an io thread and keeps the closest
 * one. The result or the failure is posted to two LiveData fields the UI observes, and the closest
 * branch is also saved in AppPreferences. findNearestBranch starts a lookup; clear drops running
 * lookups and resets both fields.
 */
package branches

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.locator.ServiceLocator
import app.usecase.BranchLocator
import android.location.LocationManager
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import preferences.AppPreferences

/**
 * Finds the branch nearest to the device for the pickup card and remembers it as the pickup
 * branch.
 */
class BranchInfoViewModel(
    private val context: Context,
    private val activity: Activity,
    private val branchLocator: BranchLocator = ServiceLocator.get(BranchLocator::class.java),
    private val preferences: AppPreferences = ServiceLocator.get(AppPreferences::class.java)
) {

    /**
     * Holds every running lookup so clear can drop them; clear, unlike dispose, leaves it usable
     * for later lookups.
     */
    private val disposables = CompositeDisposable()
    private val nearestBranch = MutableLiveData<DataBranchInformation?>()
    private val error = MutableLiveData<Throwable?>()

    fun getNearestBranch(): LiveData<DataBranchInformation?> = nearestBranch

    fun getError(): LiveData<Throwable?> = error

    /**
     * Looks the nearest branch up around the device's last known location (or without a location
     * when none is known).
     */
    @SuppressLint("MissingPermission")
    fun findNearestBranch() {
        // A missing location permission throws SecurityException, which is treated the same as
        // having no known location.
        val location = try {
            (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        // With no location both coordinates are null, and the lookup runs without a position.
        search(location?.longitude, location?.latitude)
    }

    private fun search(longitude: Double?, latitude: Double?) {
        disposables.add(
            branchLocator.findBranches(longitude, latitude, SEARCH_RADIUS_MILES)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { result ->
                        val branches: List<DataBranchInformation> = result.data.orEmpty()
                        // A branch without a distance counts as Double.MAX_VALUE, so it loses to
                        // any branch that has one; e.g. distances 12.0, null and 3.5 pick the 3.5
                        // branch. An empty or null data list gives null.
                        val nearest = branches.minByOrNull { it.distance ?: Double.MAX_VALUE }
                        if (nearest == null) {
                            error.postValue(Throwable("No branch found near the device"))
                        } else {
                            preferences.saveDalratroNearestBranch(context, nearest)
                            // postValue is used rather than value because the subscribe callbacks
                            // run on the io thread.
                            nearestBranch.postValue(nearest)
                        }
                    },
                    { error.postValue(it) }
                )
        )
    }

    /** Drops a lookup still running and forgets the last result. */
    fun clear() {
        // Must be called on the main thread, because it sets the LiveData values directly.
        disposables.clear()
        nearestBranch.value = null
        error.value = null
    }

    companion object {
        private const val SEARCH_RADIUS_MILES = 50
    }
}
