/*
 * Runs a chain of check-in checks, each shown as its own message fragment on the parent fragment
 * manager, and reports one overall result to validationObserver. Each step gets a
 * CompletableObserver whose onComplete starts the next step, so the steps run strictly in order
 * and a step starts only after the one before it completes. An error from any step is passed on
 * unchanged and ends the chain by dismissing this fragment. Only a completed branch-range step
 * reports success, and every step's disposable goes into the shared disposables container.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import app.settings.AppSettings

class CheckInValidationFragment : BaseMessageFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chain starts as soon as the fragment is created and does not wait for a view.
        startValidation()
    }

    // Either location -> allowed -> branch range, or
    // sign in -> web only -> ecommerce -> location -> allowed -> branch range
    private fun startValidation() {
        // AppSettings.sendAnalytics picks the entry point: true skips the sign-in, web-only and
        // ecommerce steps and starts at the location step.
        if (AppSettings.sendAnalytics) {
            validateLocation()
        } else {
            validateSignIn()
        }
    }

    private fun validateLocation() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        // Both paths share the location step, which comes first on the short path and after
        // ecommerce on the long one, and on either path it leads to the allowed-to-check-in step.
        CheckLocationFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            override fun onComplete() {
                validateAllowedToCheckIn();
            }

            // Every step handles errors this way: the error is forwarded as is and this fragment
            // is dismissed, so no later step is shown.
            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    private fun validateSignIn() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        MustSignInFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            override fun onComplete() {
                validateWebOnly();
            }

            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    private fun validateWebOnly() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        CheckIsUserWebOnlyFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            override fun onComplete() {
                validateEcommerce();
            }

            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    private fun validateAllowedToCheckIn() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        CheckIsUserAllowedToCheckInFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            override fun onComplete() {
                validateBranchRange();
            }

            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    private fun validateEcommerce() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        CheckIsUserEcommerceFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            // When the ecommerce step completes, the sign-in path joins the location path here.
            override fun onComplete() {
                validateLocation();
            }

            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    private fun validateBranchRange() {
        val fragmentManager : FragmentManager =
            parentFragmentManager
        CheckBranchRangeFragment.newInstance(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d);
            }

            // This is the only place that reports success, and the host is dismissed only after
            // every step on the chosen path has completed.
            override fun onComplete() {
                validationObserver?.onComplete()
                dismiss()
            }

            override fun onError(e: Throwable) {
                validationObserver?.onError(e)
                dismiss()
            }
        }, fragmentManager)
    }

    companion object {
        /**
         * The class's simple name, passed to create as the tag.
         */
        private val tag: String = CheckInValidationFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckInValidationFragment {
            // Only this fragment passes dismissOnPause = false, while the step fragments shown
            // here keep create's default; the cast assumes create returns the instance it was
            // given.
            return create(
                CheckInValidationFragment(),
                validationObserver,
                fragmentManager,
                tag,
                dismissOnPause = false
            ) as CheckInValidationFragment
        }
    }


}
