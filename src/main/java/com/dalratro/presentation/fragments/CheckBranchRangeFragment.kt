/*
 * Checks whether the user is within range of a branch and reports the answer to the caller's
 * observer. onCreate attaches the view model to the activity, onResume refreshes it, and
 * onActivityCreated subscribes to its range, retry-declined and spinner LiveData. Being in range
 * completes the caller's observer. Out of range shows a retry dialog when the view model allows
 * retries, or otherwise a blocking message that only closes the fragment. Retrying repeats the
 * attach call, so a new range result arrives through the same observer.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.DalratroGeneralDialogFragment
import com.dalratro.presentation.dialogs.OutOfRangeDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import app.contractor.EntitlementPopUpController
import resources.R
import viewmodel.CheckBranchRangeViewModel

class CheckBranchRangeFragment : BaseMessageFragment() {
    private val viewModel: CheckBranchRangeViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each result first hides the loading indicator shown before a check or retry.
        viewModel.rangeResult().observe(lifecycleOwner) {isWithinRange ->
            loadingIndicator.dismissWaiting(activity)
            if (isWithinRange) {
                validationObserver?.onComplete()
                dismiss()
            } else {
               context?.let {context ->
                    fragmentManager?.let {
                        val name = viewModel.branchName()
                        val address = viewModel.branchAddress()
                        val phone = viewModel.branchPhone()
                        // All three branch details must be present before any dialog is shown,
                        // although only the name goes to the dialog below.
                        if (name!= null && address != null && phone != null) {
                            if (viewModel.canRetry()) {
                                // show user the store details and try again if back in range
                                val rangeDialogObserver = object : CompletableObserver {
                                    override fun onComplete() {
                                        // caller wants to try now we're back in range
                                        activity?.let { activity ->
                                            loadingIndicator.showWaiting(activity)
                                            // This is the same call onCreate makes; its new result
                                            // comes back through rangeResult above, which hides
                                            // the indicator again.
                                            viewModel.attach(activity)
                                        }

                                    }
                                    // Declining to retry ends the flow, with the dialog's own
                                    // error passed to the caller.
                                    override fun onError(onStillOutOfRange: Throwable) {
                                        validationObserver?.onError(onStillOutOfRange)
                                        dismiss()
                                    }
                                    override fun onSubscribe(disposable: Disposable) {
                                        disposables.add(disposable)
                                    }
                                }

                                OutOfRangeDialogFragment.create(
                                    validateRange = rangeDialogObserver,
                                    context,
                                    parentFragmentManager,
                                    milesAwayFromBranch = viewModel.milesAwayFromBranch(),
                                    nearestBranchName = name,
                                    maximumRadiusMessage = viewModel.maximumRadiusMessage()
                                )
                            } else {
                                // we can't try again so cancel this process. A blocking dialog is shown to the caller.
                                DalratroGeneralDialogFragment.create(
                                    context,
                                    requireContext().getString(R.string.dalratro_pickup_order_guest_no_check_in_allowed),
                                    parentFragmentManager,
                                    retry = object : CompletableObserver {
                                        // On this path the caller's observer is not called;
                                        // closing the dialog by either route just removes this
                                        // fragment.
                                        override fun onComplete() {
                                            dismiss()
                                        }

                                        override fun onError(e: Throwable) {
                                            // an error from the dialog only closes this fragment
                                            dismiss()
                                        }

                                        override fun onSubscribe(disposable: Disposable) {
                                            disposables.add(disposable)
                                        }
                                    }
                                )
                            }
                        } else {
                            // Reached when any branch detail is null; the caller gets an error,
                            // and this branch does not dismiss the fragment.
                            validationObserver?.onError(Throwable("Context or FragmentManager is null"))
                        }
                    }
                } ?: kotlin.run {
                    // Runs whenever the let chain yields null, including a null context or
                    // fragmentManager.
                    validationObserver?.onError(Throwable("Context or FragmentManager is null"))
               }

            }
        }
        // Hides the indicator and fails the caller with a fixed message rather than the emitted
        // value.
        viewModel.retryDeclined().observe(lifecycleOwner) {e ->
            loadingIndicator.dismissWaiting(activity)
            validationObserver?.onError(Throwable("User does not want to try again"))
        }

        // Resolves the controller from Koin on each emission; true shows the indicator and false
        // hides it.
        viewModel.spinner().observe(lifecycleOwner) { showSpinner ->
            if (showSpinner) {
                KoinJavaComponent.get<EntitlementPopUpController>(EntitlementPopUpController::class.java).showWaiting(activity)
            } else {
                KoinJavaComponent.get<EntitlementPopUpController>(EntitlementPopUpController::class.java).dismissWaiting(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No attach happens if the fragment has no activity yet.
        activity?.let {
            viewModel.attach(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate's attach.
        viewModel.refresh()
    }

    companion object CheckBranchRangeFragmentFactory {
        private val tag = CheckBranchRangeFragment::class.java.simpleName
        /**
         * Leaves dismissOnPause at its default of true, so pausing removes this fragment.
         */
        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ) : CheckBranchRangeFragment {
            return create(
                fragment = CheckBranchRangeFragment(),
                validationObserver = validationObserver,
                fragmentManager = fragmentManager,
                tag = tag
            ) as CheckBranchRangeFragment
        }
    }
}
