package com.dalratro.presentation.fragments

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.activities.DalratroPickupActivity
import com.dalratro.presentation.activities.DalratroUnauthorizedPickupActivity
import com.dalratro.presentation.dialogs.DalratroOptionsDialogFragment
import com.selveno.domain.models.orders.ExpressOrder
import entities.DocksideCardOrder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import listeners.DocksideOptionsListener
import app.locator.ServiceLocator
import ui.AppNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.settings.AppSettings
import viewmodels.DocksideOrderViewModel

/**
 * Hosts the dalratro options dialog and reports through resultObserver whether the orders were
 * cancelled. Only a completed cancellation reports true. Check-in, express order, back-out and
 * error paths all report false and dismiss.
 */
class DalratroOptionsFragment : BaseMessageFragment() {

    /**
     * Opens the pickup screen. When [sendAnalytics] is set, the user has to be within range of the branch and allowed to check in,
     * otherwise the unauthorized pickup screen is opened instead
     *
     * @param context Context used to start the activities
     * @param sendAnalytics whether the check-in conditions are evaluated before opening the pickup screen
     */
    private fun routeToPickup(context: Context, sendAnalytics: Boolean) {
            if (sendAnalytics) {
                if (viewModel.isWithinBranchRange() && viewModel.isAllowedToCheckIn()) {
                    context.startActivity(DalratroPickupActivity.createIntent(context))
                    // Opening the pickup screen counts as "not cancelled", so the result is false.
                    resultObserver?.onSuccess(false)
                    dismiss()
                } else {
                    // Opening the unauthorized pickup screen also counts as "not cancelled".
                    context.startActivity(DalratroUnauthorizedPickupActivity.createIntent(context))
                    resultObserver?.onSuccess(false)
                    dismiss()
                }
            } else {
                context.startActivity(DalratroPickupActivity.createIntent(context))
                resultObserver?.onSuccess(false)
                dismiss()
            }
    }

    /**
     * With no context, the failure goes to validationObserver, not resultObserver.
     */
    private fun startExpressOrder(expressOrder: ExpressOrder) {
        context?.let {
            ServiceLocator.get(AppNavigator::class.java).openExpressOrderDetails(it, expressOrder)
        } ?: validationObserver?.onError(Throwable("The context is null"))
    }


    /**
     * Stops the spinner started in handleOrderClick before leaving for the express order screen.
     */
    private fun handleExpressOrder(expressOrder: ExpressOrder) {
        loadingIndicator.dismissWaiting()
        startExpressOrder(expressOrder)
        resultObserver?.onSuccess(false)
        dismiss()
    }

    /**
     * Ends the flow the same way as the success path, but without opening the order. The error
     * itself is not passed on.
     */
    private fun handleExpressOrderError(error: Throwable) {
        loadingIndicator.dismissWaiting()
        resultObserver?.onSuccess(false)
        dismiss()
    }

    /**
     * The spinner starts only when an activity is attached. The outcome arrives through the
     * expressOrder and expressOrderError observers set up in onActivityCreated.
     */
    private fun handleOrderClick(order: DocksideCardOrder) {
        activity?.let {
            loadingIndicator.showWaiting(it)
        }
        viewModel.getExpressOrder(order, poOrder)
    }

    private fun cancelDalratroPickup() {
        fragmentManager?.let {
            // This holds each order's orderId, which is handed to the cancel screen.
            val branchId = orders.map { order -> order.orderId }

            val singleObserver = object : CompletableObserver {
                override fun onComplete() {
                    // True is sent only here, after the cancellation completes.
                    resultObserver?.onSuccess(true)
                    dismiss()
                }

                override fun onError(e: Throwable) {
                    resultObserver?.onSuccess(false)
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept in disposables so it is cleared in onDestroy.
                    disposables.add(d)
                }
            }


            CancelDalratroPickupFragment.newInstance(ArrayList(branchId), singleObserver, parentFragmentManager)
        } ?: run {
            // Without a fragment manager no cancel screen can be shown. Report false and close so
            // the caller is not left waiting.
            resultObserver?.onSuccess(false)
            dismiss()
        }
    }

    /**
     * Displays a dialog with the option to request cancellation or check-in to pick up order(s) at a dalratro branch
     */
    private fun showOptionsDialog() {
        parentFragmentManager?.let {
            object : DocksideOptionsListener {
                override fun onCheckInRequested() {
                    showCheckInValidation()
                }

                override fun onCancelRequested() {
                    cancelDalratroPickup()
                }

                override fun onCancel() {
                    resultObserver?.onSuccess(false)
                    dismiss()
                }
            }.let { optionsListener ->
                DalratroOptionsDialogFragment.newInstance(optionsListener, parentFragmentManager, orders, orderClickObservable)
            }
        }
    }

    /**
     * Shows the check-in validation and routes to the pickup screen once it completes
     */
    fun showCheckInValidation() {
        parentFragmentManager?.let { fragmentManager ->
            val checkInValidationCompletable = object : CompletableObserver {
                override fun onComplete() {
                    //Reset any disposables created during this process
                    disposables.clear()
                    context?.let { context ->
                        routeToPickup(context, AppSettings.sendAnalytics)
                    }
                }

                override fun onError(e: Throwable) {
                    resultObserver?.onSuccess(false)
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            }
            CheckInValidationFragment.newInstance(checkInValidationCompletable, fragmentManager)
        }
    }

    /**
     * A PublishSubject delivers only to current subscribers. Taps emitted before the subscription
     * in onActivityCreated are not replayed.
     */
    private val orderClickObservable: PublishSubject<DocksideCardOrder> = PublishSubject.create()


    companion object {

        private val TAG: String = DalratroOptionsFragment::class.java.simpleName

        /** Factory function to create a new instance of this fragment
         * @param orders - the dalratro orders shown in the options dialog
         * @param isPoOrder - whether the orders are purchase orders
         * @param singleObserver - observer to listen to the status of the cancellation
         * @param fragmentManager - fragment manager used to show/display the dialog fragment
         */
        fun newInstance(orders: ArrayList<DocksideCardOrder>, isPoOrder: Boolean, singleObserver: SingleObserver<Boolean>, fragmentManager: FragmentManager): DalratroOptionsFragment {
            val bundle = Bundle()
            // These keys must match the ones read in onCreate.
            bundle.putSerializable("dalratro_orders", orders)
            bundle.putBoolean("dalratro_is_po_order", isPoOrder)
            val dalratroOptionsFragment = DalratroOptionsFragment()
            dalratroOptionsFragment.arguments = bundle
            dalratroOptionsFragment.show(fragmentManager, TAG)
            // Assigned after show(), so it relies on the show transaction not running onCreate
            // straight away.
            dalratroOptionsFragment.resultObserver = singleObserver
            return dalratroOptionsFragment
        }
    }

    private val viewModel: DocksideOrderViewModel by viewModel()

    private lateinit var orders: ArrayList<DocksideCardOrder>
    private var poOrder: Boolean = false;

    /** Used to broadcast the result of the user's decision
     * Type Boolean -> whether or not the dalratro order(s) were cancelled. True for cancelled | False for not cancelled **/
    private var resultObserver: SingleObserver<Boolean>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.expressOrder.observe(lifecycleOwner) { expressOrder ->
            handleExpressOrder(expressOrder)
        }
        viewModel.expressOrderError.observe(lifecycleOwner) { throwable ->
            handleExpressOrderError(throwable)
        }

        // Taps are handled on the main thread because handleOrderClick starts a spinner and the
        // view model call follows.
        val subscription = orderClickObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { order ->
                handleOrderClick(order);
            }

        disposables.add(subscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments are a hard failure. The options dialog is shown only after orders and
        // poOrder are read.
        arguments.let { bundle ->
            if (bundle != null) {
                orders = bundle.getSerializable("dalratro_orders") as ArrayList<DocksideCardOrder>
                poOrder = bundle.getBoolean("dalratro_is_po_order");
                showOptionsDialog()
            } else {
                throw IllegalArgumentException("Argument object is null")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the click subscription and any pending cancel or validation subscriptions.
        disposables.clear()
        viewModel.clear()
    }
}
