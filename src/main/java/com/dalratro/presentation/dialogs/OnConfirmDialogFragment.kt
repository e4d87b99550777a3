/*
 * Shows a one-button confirmation whose title depends on whether the order is unpaid and paid in
 * cash, and reports the result through a CompletableObserver.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import dalratro.R
import io.reactivex.rxjava3.core.CompletableObserver

class OnConfirmDialogFragment : BaseDialogFragment() {
    /**
     * Accepting completes the observer; declining signals an error with a fixed message.
     */
    private class OnConfirmCallbackForwarder(private val signIn: CompletableObserver) : DialogCallback {
        override fun onDeclined() {
            signIn.onError(Throwable("User did not want to sign in"))
        }

        override fun onAccepted() {
            signIn.onComplete()
        }
    }

    companion object {
        private val TAG = OnConfirmDialogFragment::class.java.simpleName

        fun newInstance(
            isNotPaidAndCashOrder: Boolean,
            signIn: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ) : BaseDialogFragment {
            val instance = OnConfirmDialogFragment()
            // True selects the cash-order title and false the non-cash title; the highlighted
            // action label is the same in both cases.
            val message = if (isNotPaidAndCashOrder)
                context.getString(R.string.dalratro_pickup_dialog_cash_order_title)
            else context.getString(R.string.dalratro_pickup_dialog_non_cash_order_title)
            // Only the title and highlighted action are given, so no plain action label or message
            // reaches createArguments.
            instance.arguments = BaseDialogFragment.createArguments(
                title = message,
                highlightedAction = context.getString(R.string.dalratro_pickup_dialog_non_cash_order_action_highlighted)
            )

            instance.show(fragmentManager, TAG)

            val onConfirmCallbackForwarder = OnConfirmCallbackForwarder(signIn)

            instance.attachCallback(onConfirmCallbackForwarder)

            return instance
        }
    }
}
