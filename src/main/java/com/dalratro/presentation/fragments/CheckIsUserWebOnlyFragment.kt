/*
 * Runs a one-shot check of whether the current user is web-only, reports the outcome to a
 * validation CompletableObserver, then dismisses itself. onCreate starts the view model's check,
 * and onActivityCreated subscribes to its result and error streams, which lead to the companion
 * extension handlers. A false result completes the observer. A true result shows a dialog whose
 * outcome, completed or failed, is reported as an error, so validation passes only for users who
 * are not web-only. The view model is cleared in onDestroy.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.UserIsWebOnlyDialogFragment
import gm.ViewModelResolver
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import v2.UserWebOnlyViewModel

class CheckIsUserWebOnlyFragment : BaseMessageFragment() {
    /**
     * Resolved on first access in onCreate; NONE skips locking, and every access shown here comes
     * from lifecycle callbacks.
     */
    private val viewModel: UserWebOnlyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelResolver.getViewModel(this, UserWebOnlyViewModel::class, null, null)
    }

    companion object {
        private val TAG = CheckIsUserWebOnlyFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserWebOnlyFragment {
            // The cast relies on create returning the same fragment it was passed; TAG is the name
            // it is registered under.
            return BaseMessageFragment.create(
                CheckIsUserWebOnlyFragment(),
                validationObserver,
                fragmentManager,
                TAG
            ) as CheckIsUserWebOnlyFragment
        }

        /**
         * Declared as an extension in the companion so it reaches validationObserver, disposables
         * and dismiss through the receiver.
         */
        private fun CheckIsUserWebOnlyFragment.handleUserWebOnly(isUserWebOnly: Boolean) {
            if (isUserWebOnly) {
                // requireContext below would throw without a context, so a detached fragment fails
                // validation instead.
                if (context != null) {
                    UserIsWebOnlyDialogFragment.create(
                        object : CompletableObserver {
                            override fun onSubscribe(d: Disposable) {
                                // Keeps the dialog's subscription together with the fragment's
                                // other disposables.
                                disposables.add(d)
                            }

                            override fun onError(error: Throwable) {
                                validationObserver?.onError(error)
                                dismiss()
                            }

                            // Even when the user acknowledges the dialog, validation fails, so a
                            // web-only user is blocked.
                            override fun onComplete() {
                                validationObserver?.onError(
                                    Throwable(
                                        message = "User is not allowed to check in"
                                    )
                                )
                                dismiss()
                            }
                        },
                        requireContext(),
                        parentFragmentManager
                    )
                } else {
                    validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                    dismiss()
                }
            } else {
                // Not web-only, so validation passes and the fragment closes.
                validationObserver?.onComplete()
                dismiss()
            }
        }

        /**
         * The incoming error is not forwarded; observers always receive this fixed message.
         */
        private fun CheckIsUserWebOnlyFragment.handleError(error: Throwable) {
            validationObserver?.onError(
                Throwable(
                    message = "There was an error getting only has a web account."
                )
            )
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observation is tied to lifecycleOwner, and since the check started in onCreate, LiveData
        // hands over any value already posted once the observer becomes active.
        viewModel.getUserWebOnly().observe(lifecycleOwner, Observer { handleUserWebOnly(it) })
        viewModel.getError().observe(lifecycleOwner, Observer { handleError(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.checkUserWebOnly()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's work once the fragment is destroyed.
        viewModel.clear()
    }

}
