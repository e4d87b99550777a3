/*
 * Shows an error dialog whose message is the given title and whose highlighted button reads OK,
 * then maps its buttons onto the retry observer. The positive button completes the observer and
 * the negative callback reports an error, so callers must treat only onComplete as a request to
 * retry.
 */
package com.dalratro.presentation.fragments

import android.content.Context
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver

class DalratroOrderErrorFragment : BaseDialogFragment() {

    companion object {

        fun newInstance(context: Context,
                        title: String,
                        fragmentManager: FragmentManager,
                        retry: CompletableObserver) : BaseDialogFragment {

            val dialogFragment = DalratroOrderErrorFragment()
            val retryText = context.getString(android.R.string.ok)
            dialogFragment.arguments = createArguments(message = title, highlightedActionText = retryText)
            dialogFragment.show(fragmentManager, "DalratroOrderErrorFragment")
            dialogFragment.setButtonListener(object : DialogCallback {
                override fun onNegative() {
                    // No negativeAction text goes to createArguments here, yet this callback still
                    // fails the observer if it fires.
                    retry.onError(Throwable("No highlighted button shown to user."))
                }

                override fun onPositive() {
                    retry.onComplete()
                }
            })
            return dialogFragment
        }
    }
}
