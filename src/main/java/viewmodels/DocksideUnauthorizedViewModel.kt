package viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cyvora.DalratroFacade
import app.usecase.UserRoleUseCase
import com.es.CEdev.R
import com.selveno.domain.models.branchInformation.DataBranchInformation
import preferences.AppPreferences
import viewmodel.CheckIsUserAllowedToCheckInViewModel

/**
 * Backs the screen shown when the user cannot check in yet: names the pickup branch, says why
 * (not allowed, or not near the branch) and tells when check-in became possible.
 */
class DocksideUnauthorizedViewModel(
    private val context: Context,
    private val facade: DalratroFacade,
    private val userRoleUseCase: UserRoleUseCase,
    private val preferences: AppPreferences
) : ViewModel() {

    private val branchData = MutableLiveData<DataBranchInformation>()
    private val reasonData = MutableLiveData<Int>()
    private val canCheckInData = MutableLiveData<Boolean>()
    private var subscribed = false

    /** The pickup branch. */
    val branch: LiveData<DataBranchInformation> = branchData

    /** String resource saying why check-in is not possible. */
    val reason: LiveData<Int> = reasonData

    /** Emits true once the user may check in. */
    val canCheckIn: LiveData<Boolean> = canCheckInData

    fun load() {
        branchData.value = facade.getBranchInformation()
    }

    /** Starts reporting the reason and the check-in state; [refresh] re-evaluates them. */
    fun subscribe() {
        subscribed = true
    }

    fun refresh() {
        if (!subscribed) return
        val allowed = CheckIsUserAllowedToCheckInViewModel.isAllowed(userRoleUseCase())
        val distance = preferences.getDalratroNearestBranch(context)?.distance
        val inRange = distance != null && distance <= DocksideOrderViewModel.MAX_DISTANCE_MILES
        when {
            !allowed -> reasonData.value = R.string.dalratro_unauthorized_not_allowed
            !inRange -> reasonData.value = R.string.dalratro_unauthorized_out_of_range
            else -> canCheckInData.value = true
        }
    }
}
