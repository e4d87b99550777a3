/*
 * Asks CheckIsUserAllowedToCheckInViewModel whether the current user may check in and turns the
 * answer into completion or an error on validationObserver. onCreate initialises the view model
 * with the host activity, onActivityCreated subscribes to its result and error streams, and
 * onResume calls resume on it. An allowed user completes the step at once, while a refused user
 * sees UserIsNotAllowedDialogFragment built from the view model's user name and full name. The
 * view model is cleared in onDestroy.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.UserIsNotAllowedDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.contractor.web.HtmlTextUtils
import viewmodel.CheckIsUserAllowedToCheckInViewModel

class CheckIsUserAllowedToCheckInFragment : BaseMessageFragment() {

    private val viewModel: CheckIsUserAllowedToCheckInViewModel by viewModel()

    private fun onUserAllowedResult(isUserAllowedToCheckIn: Boolean) {
        // The waiting indicator is dismissed first on every result path, whether the user is
        // allowed or not.
        this.loadingIndicator.dismissWaiting(activity)
        if (isUserAllowedToCheckIn) {
            validationObserver?.onComplete()
            dismiss()
        } else if (context != null) {
            val userName = viewModel.userName
            // The names are joined with a single space: first "A" and last "B" give "A B", and an
            // empty part still leaves the space.
            val fullName = viewModel.firstName + " " + viewModel.lastName

            UserIsNotAllowedDialogFragment.create(
                userName,
                fullName,
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d);
                    }

                    // Reports to validationObserver that the user is not allowed, then
                    // dismisses this fragment.
                    override fun onComplete() {
                        validationObserver?.onError(Throwable("User is not allowed to check in"))
                        dismiss()
                    }

                    // A dialog error is forwarded, then the view model's redirectUrl is opened
                    // through HtmlTextUtils.openUrlIntent if a context is still present; this path
                    // does not dismiss the fragment.
                    override fun onError(e: Throwable) {
                        validationObserver?.onError(e)
                        context?.startActivity(HtmlTextUtils.openUrlIntent(viewModel.redirectUrl))
                    }
                },
                requireContext(),
                parentFragmentManager
            )
        } else {
            validationObserver?.onError(Throwable("Context or FragmentManager is null"))
            dismiss()
        }
    }

    /**
     * The incoming exception is not forwarded; validationObserver gets a new Throwable with a
     * fixed message.
     */
    private fun onUserAllowedError(exception: Throwable) {
        this.loadingIndicator.dismissWaiting(activity)
        validationObserver?.onError(Throwable("There was an error checking if user is  allowed to check in"))
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both streams are observed with the base class's lifecycleOwner: a result goes to
        // onUserAllowedResult and a failure goes to onUserAllowedError.
        viewModel.allowedResult().observe(lifecycleOwner, Observer {
            onUserAllowedResult(it)
        })

        viewModel.error().observe(lifecycleOwner, Observer {
            onUserAllowedError(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity?.run passes the host activity to init only while the fragment is attached;
        // without an activity, init is skipped.
        activity?.run {
            viewModel.init(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resume()
    }

    companion object {
        private val tag: String = CheckIsUserAllowedToCheckInFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserAllowedToCheckInFragment {
            return create(
                CheckIsUserAllowedToCheckInFragment(),
                validationObserver,
                fragmentManager,
                tag
            ) as CheckIsUserAllowedToCheckInFragment
        }
    }
}
