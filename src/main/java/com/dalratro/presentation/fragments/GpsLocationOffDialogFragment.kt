package com.dalratro.presentation.fragments

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import dalratro.R
import io.reactivex.rxjava3.core.CompletableObserver

/**
 *  Shows a dialog asking the user to turn on location services
 */
class GpsLocationOffDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Used as the tag of the fragment transaction in show().
         */
        private val TAG = GpsLocationOffDialogFragment::class.java.simpleName

        /**
         * Creates a new instance of the dialog fragment and shows it
         *
         * @param enableGps - observer used to broadcast the result of this dialog
         * @param context - android context used to inflate strings from the resources file
         * @param fragmentManager - fragment manager used to show the dialog fragment
         */
        fun newInstance(enableGps: CompletableObserver, context: Context, fragmentManager: FragmentManager): BaseDialogFragment {
            // The button listener is attached after show(), so a tap reaches enableGps only once
            // setButtonListener has run.
            val dialogFragment = GpsLocationOffDialogFragment()
            //inflate all the strings for the views
            val message = context.getString(R.string.dalratro_pickup_dialog_gps_title)
            // The negative and highlighted texts become the two actions that map to onNegative and
            // onPositive below.
            val negativeText = context.getString(R.string.dalratro_pickup_dialog_location_action_negative)
            val highlightedText = context.getString(R.string.dalratro_pickup_dialog_location_action_highlighted)

            //set the content views for the dialog
            dialogFragment.arguments = createArguments(message = message, negativeAction = negativeText, highlightedActionText = highlightedText)
            //show the dialog
            dialogFragment.show(fragmentManager, TAG)
            //communicate the result of this dialog to the observer
            dialogFragment.setButtonListener(object : DialogCallback {

                //EnableGps flow has been completed
                override fun onPositive() {
                    // Completion only means the highlighted action was chosen. Whether location
                    // services are on is not checked here.
                    enableGps.onComplete()
                }

                //User did not want to enable GPS
                override fun onNegative() {
                    enableGps.onError(Throwable("User did not want to enable location services"))
                }

            })
            return dialogFragment
        }
    }
}
