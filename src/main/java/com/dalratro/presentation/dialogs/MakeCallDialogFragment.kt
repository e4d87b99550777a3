/*
 * Shows a confirmation that quotes the branch phone number and turns the answer into a
 * CompletableObserver result: accepting completes it and declining signals an error. The number
 * goes through formatPhoneNumber before it is placed into the resource string.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import common.formatPhoneNumber
import dalratro.R
import io.reactivex.rxjava3.core.CompletableObserver

class MakeCallDialogFragment : BaseDialogFragment() {
    /**
     * Declining calls onError with a fixed message, and accepting calls onComplete.
     */
    private class MakeCallCallbackForwarder(private val signIn: CompletableObserver) : DialogCallback {
        override fun onDeclined() {
            signIn.onError(Throwable("User did not want to make a call to the branch from dalratro orders."))
        }

        override fun onAccepted() {
            signIn.onComplete()
        }
    }

    companion object {
        private val TAG = MakeCallDialogFragment::class.java.simpleName

        fun newInstance(
            phoneNumber: String,
            signIn: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ) : BaseDialogFragment {
            val instance = MakeCallDialogFragment()

            val message = formatPhoneNumber(phoneNumber)

            // getString with a format argument substitutes the formatted number into the resource
            // text, which becomes the dialog title; no separate message is passed.
            val makeCallMessage = context.getString(R.string.dalratro_pickup_dialog_need_notification_call_branch_message, message)

            val confirmCall = context.getString(R.string.dalratro_pickup_need_notification_selected_action_highlighted)
            val cancelCall = context.getString(R.string.dalratro_pickup_need_notification_selected_action)

            // Named arguments: the cancel text is the plain action and the confirm text is the
            // highlighted action.
            instance.arguments = BaseDialogFragment.createArguments(
                title = makeCallMessage,
                action = cancelCall,
                highlightedAction = confirmCall
            )

            instance.show(fragmentManager, TAG)

            val callCallbackForwarder = MakeCallCallbackForwarder(signIn)

            instance.attachCallback(callCallbackForwarder)

            return instance
        }
    }
}
