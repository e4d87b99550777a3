/*
 * Checks whether the user is signed in and reports the outcome through validationObserver, then
 * dismisses itself. onCreate starts validation in the view model, and onActivityCreated subscribes
 * to its sign-in, validation error, loading and fetch error streams. When the user is signed in,
 * the observer completes. Otherwise a sign-in dialog lets the user retry, which shows a waiting
 * indicator and re-runs validation, or decline, which forwards the error. Validation and fetch
 * errors also go straight to the observer, followed by dismiss.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.MustSignInDialogFragment
import app.contractor.web.NavigationHelper
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodels.MustSignInViewModel

class MustSignInFragment : BaseMessageFragment() {

    companion object {

        private val TAG: String = MustSignInFragment::class.java.simpleName

        /** Factory function to create a new instance of this fragment
         * @param validationObserver - observer to listen to the validation status
         * @param fragmentManager - fragment manager used to show/display the dialog fragment
         */
        fun newInstance(validationObserver: CompletableObserver, fragmentManager: FragmentManager): MustSignInFragment {
            return BaseMessageFragment.create(MustSignInFragment(), validationObserver, fragmentManager, TAG) as MustSignInFragment
        }
    }

    private val viewModel: MustSignInViewModel by viewModel()


    /**
     * Retrying loops back here, because retryValidation's outcome arrives again through
     * isSignedIn. If there is no context, the dialog cannot be built, so this method fails
     * instead.
     */
    private fun handleSignInState(isSignedIn: Boolean) {
        if (isSignedIn) {
            validationObserver?.onComplete()
            dismiss()
        } else if (context != null) {
            val onUserNotSignedIn = object : CompletableObserver {
                override fun onComplete() {
                    activity?.let { activity -> loadingIndicator.showWaiting(activity) }
                    viewModel.retryValidation()
                }

                override fun onError(e: Throwable) {
                    validationObserver?.onError(e)
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // The dialog's subscription is kept in disposables together with this
                    // fragment's other subscriptions.
                    disposables.add(d)
                }
            }
            MustSignInDialogFragment.newInstance(onUserNotSignedIn, context = requireContext(), fragmentManager = parentFragmentManager)
        } else {
            validationObserver?.onError(Throwable("Context, Activity or FragmentManager is null"))
            dismiss()
        }
    }

    private fun handleValidationError(error: Throwable) {
        validationObserver?.onError(error)
        dismiss()
    }

    /**
     * The isLoading value is ignored, so every emission opens the account screen or prompt while
     * an activity is attached.
     */
    private fun handleLoadingChanged(isLoading: Boolean) {
        activity?.let {
            NavigationHelper.openAccountOrPrompt(it)
        }
    }

    private fun handleFetchError(error: Throwable) {
        validationObserver?.onError(error)
        dismiss()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.isSignedIn.observe(lifecycleOwner) { isSignedIn ->
            handleSignInState(isSignedIn)
        }

        viewModel.validationError.observe(lifecycleOwner) { throwable ->
            handleValidationError(throwable)
        }

        viewModel.isLoading.observe(lifecycleOwner) { isLoading ->
            handleLoadingChanged(isLoading)
        }

        viewModel.fetchError.observe(lifecycleOwner) { fetchError ->
            handleFetchError(fetchError)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.startValidation()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

}
