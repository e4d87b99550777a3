/*
 * Builds and shows an out-of-range confirmation dialog and ties its two buttons to a
 * caller-supplied RxJava CompletableObserver. The create factory gets a label from AppPreferences
 * through ServiceLocator and formats the title and message from string resources. It stores them
 * as the base dialog's arguments, shows the dialog, then attaches a DialogCallback. Confirming
 * completes the observer and declining signals an error on it, so the caller's Completable chain
 * decides whether to continue.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import app.locator.ServiceLocator
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale
import preferences.AppPreferences
import resources.Strings

internal class OutOfRangeDialogFragment : BaseDialogFragment() {

    companion object {

        private val tag = OutOfRangeDialogFragment::class.java.simpleName

        fun create(
            validateRange: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager,
            milesAwayFromBranch: String,
            nearestBranchName: String,
            maximumRadiusMessage: String
        ): BaseDialogFragment {
            val dialog = OutOfRangeDialogFragment()
            val appPreferences =
                ServiceLocator.get(AppPreferences::class.java)
            // Falls back to "pickup" when no dalratro title is configured
            val dalratroLabel =
                appPreferences.getDalratroTitle(context)?.lowercase(Locale.getDefault()) ?: "pickup"
            // The order of these three values must match the placeholders in the title resource:
            // radius text first, then branch name, then label.
            val title = String.format(
                context.getString(Strings.dalratro_pickup_dialog_out_of_range_title), maximumRadiusMessage, nearestBranchName,
                dalratroLabel
            )
            val message = String.format(
                context.getString(Strings.dalratro_pickup_dialog_out_of_range_description),
                milesAwayFromBranch,
                nearestBranchName
            )

            dialog.arguments = BaseDialogFragment.createArguments(
                title,
                message,
                context.getString(Strings.dalratro_pickup_dialog_out_of_range_regular_action),
                context.getString(Strings.dalratro_pickup_dialog_out_of_range_highlighted)
            )
            dialog.show(fragmentManager, tag)
            dialog.setDialogCallback(object : DialogCallback {

                override fun onDeclined() {
                    // Declining ends the observer with an error, so downstream code takes the
                    // failed range check path instead of completion.
                    validateRange.onError(Throwable("User did not want to try again"))
                }

                override fun onConfirmed() {
                    validateRange.onComplete()
                }
            })

            return dialog
        }
    }
}
