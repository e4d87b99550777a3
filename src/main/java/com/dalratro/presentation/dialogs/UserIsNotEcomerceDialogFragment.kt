/*
 * Shows a notice dialog with a title and a single highlighted action, then reports the user's
 * choice to a CompletableObserver. Confirming completes the observer and declining ends it with an
 * error.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import resources.Strings

internal class UserIsNotEcomerceDialogFragment : BaseDialogFragment() {

    companion object {

        private val tag = UserIsNotEcomerceDialogFragment::class.java.simpleName

        fun create(
            positiveAction: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {

            val dialog = UserIsNotEcomerceDialogFragment()

            // Only the title and highlightedAction are passed. The named argument skips the
            // message and regular action parameters, so those take the defaults from
            // createArguments.
            dialog.arguments = BaseDialogFragment.createArguments(
                context.getString(Strings.dalratro_pickup_dialog_user_not_allowed_title),
                highlightedAction = context.getString(Strings.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            dialog.show(fragmentManager, tag)

            dialog.setDialogCallback(object : DialogCallback {

                override fun onDeclined() {
                    // If onDeclined is called, the observer still terminates, but with an error
                    // instead of completion.
                    positiveAction.onError(Throwable("Unreachable"))
                }

                override fun onConfirmed() {
                    positiveAction.onComplete()
                }
            })

            return dialog
        }
    }
}
