/*
 * Works the same way as UserIsNotEcomerceDialogFragment but with the web-only title resource. It
 * shows a title and one highlighted action, and routes confirm to onComplete and decline to
 * onError on the caller's CompletableObserver.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import resources.Strings

internal class UserIsWebOnlyDialogFragment : BaseDialogFragment() {

    companion object {

        private val tag = UserIsWebOnlyDialogFragment::class.java.simpleName

        fun create(
            positiveAction: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {

            val dialog = UserIsWebOnlyDialogFragment()

            // The named highlightedAction argument skips the message and regular action
            // parameters, which fall back to the defaults from createArguments.
            dialog.arguments = BaseDialogFragment.createArguments(
                context.getString(Strings.dalratro_pickup_dialog_web_only_user_not_allowed_title),
                highlightedAction = context.getString(Strings.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            dialog.show(fragmentManager, tag)

            // The callback is attached after show. Both branches terminate the observer, so
            // exactly one of onComplete or onError reaches the caller for each button press
            // handled.
            dialog.setDialogCallback(
                object : DialogCallback {

                    override fun onDeclined() {
                        positiveAction.onError(Throwable("Unreachable"))
                    }

                    override fun onConfirmed() {
                        positiveAction.onComplete()
                    }
                }
            )

            return dialog
        }
    }
}
