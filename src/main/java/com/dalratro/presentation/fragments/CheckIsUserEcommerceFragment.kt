/*
 * Asks CheckIsUserEcommerceViewModel whether the user is ecommerce and turns the answer into
 * completion or an error on validationObserver. Loading starts in onCreate, and the result and
 * error streams are observed from onActivityCreated. A user who is not ecommerce sees
 * UserIsNotEcomerceDialogFragment, and closing that dialog fails the step.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.UserIsNotEcomerceDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.CheckIsUserEcommerceViewModel

class CheckIsUserEcommerceFragment : BaseMessageFragment() {

    private val viewModel: CheckIsUserEcommerceViewModel by viewModel()

    private fun onEcommerceResult(isUserEcommerce: Boolean) {
        // True completes the step, which lets CheckInValidationFragment go on to its location
        // step.
        if (isUserEcommerce) {
            validationObserver?.onComplete()
            dismiss()
        } else if (context != null) {
            UserIsNotEcomerceDialogFragment.create(
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d);
                    }

                    // Even when the dialog completes, a failure is reported, so the check-in chain
                    // stops here.
                    override fun onComplete() {
                        validationObserver?.onError(Throwable("User is not allowed to check in"))
                        dismiss()
                    }

                    // Unlike the allowed-to-check-in dialog, an error here only forwards and
                    // dismisses, with no redirect.
                    override fun onError(e: Throwable) {
                        validationObserver?.onError(e)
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
    }

    /**
     * exception is dropped, and a Throwable with a fixed message goes to validationObserver
     * instead.
     */
    private fun onEcommerceError(exception: Throwable) {
        validationObserver?.onError(Throwable("There was an error getting if user is or not allowed to check in"))
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.ecommerceResult().observe(lifecycleOwner, Observer {
            onEcommerceResult(it)
        })

        viewModel.error().observe(lifecycleOwner, Observer {
            onEcommerceError(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts here, before onActivityCreated registers the observers.
        viewModel.load()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing in onDestroy pairs with the load started in onCreate.
        viewModel.clear()
    }

    companion object {
        private val tag: String = CheckIsUserEcommerceFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckIsUserEcommerceFragment {
            // dismissOnPause keeps create's default, unlike CheckInValidationFragment.
            return create(
                CheckIsUserEcommerceFragment(),
                validationObserver,
                fragmentManager,
                tag
            ) as CheckIsUserEcommerceFragment
        }
    }
}
