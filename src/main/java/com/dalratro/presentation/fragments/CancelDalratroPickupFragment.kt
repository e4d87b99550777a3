/*
 * Asks the user to confirm cancelling the pickup for a list of order IDs and reports the outcome
 * to the caller's observer. newInstance puts the IDs into the arguments and hands the fragment to
 * the base factory, and onCreate reads them and opens the confirmation dialog. Confirming starts
 * the cancel in the view model, whose LiveData results, registered in onActivityCreated, complete
 * or fail the caller's observer. Declining fails it at once. Every path ends with dismiss.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.CancelDalratroPickupDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import resources.R
import viewmodel.CancelDocksidePickupViewModel

class CancelDalratroPickupFragment: BaseMessageFragment() {
    /**
     * Set in onCreate from the arguments and read only when the user confirms.
     */
    private lateinit var orderIds: ArrayList<String>
    private val viewModel: CancelDocksidePickupViewModel by viewModel()

    private fun startCancelDialog() {
        context?.let {context ->
            parentFragmentManager.let {parentFragmentManager ->
                val dialogObserver = object : CompletableObserver {
                    override fun onComplete() {
                        // caller wants to cancel
                        activity?.let { loadingIndicator.showWaiting(it) }
                        viewModel.cancelPickup(orderIds)
                    }
                    // The dialog reports a decline as an error, which is passed on to the caller
                    // unchanged.
                    override fun onError(onUserDidNotWantToCancel: Throwable) {
                        validationObserver?.onError(onUserDidNotWantToCancel)
                        dismiss()
                    }
                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }
                }
                CancelDalratroPickupDialogFragment.create(
                    signIn = dialogObserver,
                    context,
                    parentFragmentManager
                )
            }
        } ?: kotlin.run {
            validationObserver?.onError(Throwable("Context, Activity or FragmentManager is null"))
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A false value means the request finished without cancelling, so the caller gets an error
        // instead of completion.
        viewModel.cancelResult().observe(lifecycleOwner) {isCancelled ->
            if (isCancelled) {
                validationObserver?.onComplete()
                dismiss()
            } else {
                validationObserver?.onError(Throwable("There was an unexpected error cancelling the dalratro pickup"))
                dismiss()
            }
        }
        viewModel.cancelError().observe(lifecycleOwner) {e ->
            Toast.makeText(context, R.string.dalratro_pickup_cancel_error, Toast.LENGTH_SHORT).show()
            validationObserver?.onError(e)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply returns the bundle itself, so the outer throw fires only when there are no
        // arguments; a missing ID list throws from inside.
        arguments?.apply {
            orderIds = getStringArrayList(ARG_CANCEL_ORDER_IDS)?:
            throw IllegalArgumentException("cancel_order_ids argument is null")
        } ?: throw IllegalArgumentException("Argument object is null")
        startCancelDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    companion object CancelDalratroPickupFragmentFactory {
        private const val ARG_CANCEL_ORDER_IDS = "cancel_order_ids"
        /**
         * The simple class name, so a later newInstance replaces any instance still shown under
         * it.
         */
        private val tag = CancelDalratroPickupFragment::class.java.simpleName
        fun newInstance(
            orderIds: ArrayList<String>,
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ) : CancelDalratroPickupFragment {
            val fragment = CancelDalratroPickupFragment()
            fragment.arguments = Bundle().apply { putStringArrayList(ARG_CANCEL_ORDER_IDS, orderIds) }
            return create(fragment, validationObserver, fragmentManager, tag) as CancelDalratroPickupFragment
        }
    }
}
