package usecase

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * View model of the location check before a dockside check-in: whether the location permission
 * is granted (posted on [permissionsGranted] at each [refresh]) and whether location is switched
 * on.
 */
class CalendarProvider(application: Application) : AndroidViewModel(application) {

    private val granted = MutableLiveData<Boolean>()
    private val failure = MutableLiveData<Throwable>()

    /** Whether the fine location permission is granted; posted by [refresh]. */
    val permissionsGranted: LiveData<Boolean> get() = granted

    /** A failure while checking. */
    val error: LiveData<Throwable> get() = failure

    /** Checks the permission again and posts the answer. */
    fun refresh() {
        try {
            granted.value = ContextCompat.checkSelfPermission(
                getApplication(), Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } catch (e: RuntimeException) {
            failure.value = e
        }
    }

    /** Whether the device's location is switched on. */
    fun isLocationEnabled(): Boolean {
        val manager = getApplication<Application>().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return manager != null && LocationManagerCompat.isLocationEnabled(manager)
    }

    /**
     * Called when the screen goes away. The checks answer at once, so there is no work to drop, and
     * the answers stay with this screen's view model (observers take non-null answers).
     */
    fun clear() {
    }
}
