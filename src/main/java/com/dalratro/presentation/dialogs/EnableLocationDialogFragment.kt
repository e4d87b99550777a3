/*
 * Builds and shows a prompt to turn on location, using BaseDialogFragment arguments for the title,
 * message and two action labels. It then maps the dialog callback onto an RxJava
 * CompletableObserver. Accepting completes the observer and declining signals an error, so callers
 * see a refusal as a failed Completable.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import preferences.AppPreferences
import app.locator.ServiceLocator
import dalratro.R
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale

class EnableLocationDialogFragment : BaseDialogFragment() {
    /**
     * Each outcome makes one terminal call on the observer: onComplete for accepted, or onError
     * with a fixed message for declined.
     */
    private class LocationCallbackForwarder(private val enableLocation: CompletableObserver) : DialogCallback {
        override fun onDeclined() {
            enableLocation.onError(Throwable("User did not want to enable location services"))
        }

        override fun onAccepted() {
            enableLocation.onComplete()
        }
    }

    companion object {
        private val TAG = EnableLocationDialogFragment::class.java.simpleName

        fun newInstance(
            enableLocation: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ) : BaseDialogFragment {
            val instance = EnableLocationDialogFragment()

            // The stored title comes from AppPreferences obtained through ServiceLocator and fills
            // the title format string as its only argument.
            val dockisde = ServiceLocator.get(AppPreferences::class.java)
            // Falls back to "dalratro pickup" when no title is stored. The title is lowercased
            // with the default locale so it reads inside the sentence.
            val dalratroTitle = dockisde.getDalratroTitle(context)?.lowercase(Locale.getDefault()) ?: "dalratro pickup"

            instance.arguments = BaseDialogFragment.createArguments(
                String.format(context.getString(R.string.dalratro_pickup_dialog_location_title), dalratroTitle),
                context.getString(R.string.dalratro_pickup_dialog_location_message),
                context.getString(R.string.dalratro_pickup_dialog_location_action),
                context.getString(R.string.dalratro_pickup_dialog_location_action_highlighted)
            )

            instance.show(fragmentManager, TAG)

            val locationCallbackForwarder = LocationCallbackForwarder(enableLocation)
            // The observer receives no outcome until this forwarder is attached to the shown
            // dialog.
            instance.attachCallback(locationCallbackForwarder)

            return instance
        }
    }
}
