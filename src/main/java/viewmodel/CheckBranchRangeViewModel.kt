package viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cyvora.BranchInfoSupplier
import android.content.Context
import android.location.LocationManager
import com.selveno.domain.models.branchInformation.DataBranchInformation
import java.util.Locale

/**
 * Checks that the user's device is close enough to the pickup branch to check in. The user may
 * try again a few times while still out of range.
 */
class CheckBranchRangeViewModel(
    private val branchInfo: BranchInfoSupplier
) : ViewModel() {

    private val rangeResult = MutableLiveData<Boolean>()
    private val retryDeclined = MutableLiveData<Throwable>()
    private val spinner = MutableLiveData<Boolean>()

    private var branch: DataBranchInformation? = null
    private var distanceMeters: Float? = null
    private var attempts = 0
    private var checking = false
    private var waitingForLocation: Activity? = null

    /** Whether the device is within range of the branch, after each check. */
    fun rangeResult(): LiveData<Boolean> = rangeResult

    /** Emits when the range cannot be checked because the location may not be read. */
    fun retryDeclined(): LiveData<Throwable> = retryDeclined

    /** Whether a check is running. */
    fun spinner(): LiveData<Boolean> = spinner

    fun branchName(): String? = branch?.let { it.name ?: it.branchName }

    fun branchAddress(): String? = branch?.address?.let { address ->
        listOfNotNull(address.addressLine1, address.city, address.stateCode, address.postalCode)
            .filter { it.isNotBlank() }
            .joinToString(", ")
            .ifEmpty { null }
    }

    fun branchPhone(): String? = branch?.phone

    /** Distance to the branch at the last check, in miles with one decimal ("" before any fix). */
    fun milesAwayFromBranch(): String =
        distanceMeters?.let { String.format(Locale.US, "%.1f", it / METERS_PER_MILE) } ?: ""

    /** The accepted distance from the branch, e.g. "0.25 miles". */
    fun maximumRadiusMessage(): String =
        String.format(Locale.US, "%.2f miles", MAX_DISTANCE_METERS / METERS_PER_MILE)

    /** True while the user has tries left. */
    fun canRetry(): Boolean = attempts < MAX_ATTEMPTS

    /** Starts a check with the last known location of the device. */
    @SuppressLint("MissingPermission")
    fun attach(activity: Activity) {
        if (checking) return
        checking = true
        attempts++
        spinner.value = true
        branch = branchInfo()
        try {
            val location = (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            if (location == null) {
                // No fix yet; the check runs again when the screen is resumed.
                waitingForLocation = activity
                finish(null)
            } else {
                waitingForLocation = null
                distanceMeters = distanceTo(location, branch)
                finish(isWithinRange(location, branch))
            }
        } catch (e: SecurityException) {
            finish(null)
            retryDeclined.value = e
        }
    }

    /** Checks again if the last check had no location to go on. */
    fun refresh() {
        waitingForLocation?.let {
            attempts--
            attach(it)
        }
    }

    private fun finish(withinRange: Boolean?) {
        checking = false
        spinner.value = false
        withinRange?.let { rangeResult.value = it }
    }

    fun clear() {
        waitingForLocation = null
    }

    companion object {
        /** How far from the branch a check-in is accepted, in metres (a quarter mile). */
        const val MAX_DISTANCE_METERS = 402f
        const val MAX_ATTEMPTS = 3
        private const val METERS_PER_MILE = 1609.344f

        @JvmStatic
        fun isWithinRange(location: Location, branch: DataBranchInformation?): Boolean {
            val distance = distanceTo(location, branch) ?: return false
            return distance <= MAX_DISTANCE_METERS
        }

        /** Metres from [location] to the branch, or null without a branch. */
        private fun distanceTo(location: Location, branch: DataBranchInformation?): Float? {
            if (branch == null) return null
            val result = FloatArray(1)
            Location.distanceBetween(
                location.latitude, location.longitude,
                branch.latitude, branch.longitude,
                result
            )
            return result[0]
        }
    }
}
