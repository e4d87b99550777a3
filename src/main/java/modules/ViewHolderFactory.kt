package modules

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selveno.domain.models.genericLayout.GenericModuleData

/**
 * Makes the view holder of a landing-page module whose holder lives in a feature module (the
 * pickup status card). The app binds the implementation in its dependency container.
 */
fun interface ViewHolderFactory {

    fun create(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity,
        genericModuleData: GenericModuleData?
    ): RecyclerView.ViewHolder
}
