/*
 * Shows a dialog that lists the orders passed in as a serialized argument, with one button per
 * order plus a cancel button and a view-order button. newInstance stores the list in the
 * arguments, attaches the event stream and a listener wrapper, and shows the fragment.
 * onCreateDialog later reads the list back, inflates the layout and wires up the clicks. An order
 * button pushes that order into the event stream, while the cancel and view-order buttons call the
 * listener; each of these paths then dismisses the dialog, and a back press, an outside touch or a
 * pause also closes it.
 */
package com.dalratro.presentation.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import dalratro.R
import entities.DocksideCardOrder
import events.EventStream
import listeners.DocksideOptionsListener

class DalratroOptionsDialogFragment : DialogFragment() {
    /**
     * Nullable so that the click handlers and onCancel skip the notification when no listener has
     * been set.
     */
    private var listener: DocksideOptionsListener? = null
    /**
     * Assigned in onCreateDialog from the "cancel_orders" argument; populateOrders iterates it, so
     * it must run after that assignment.
     */
    private lateinit var orders: ArrayList<DocksideCardOrder>
    private lateinit var ordersContainer: LinearLayout
    private lateinit var cancelButton: Button
    private lateinit var viewOrderButton: Button
    /**
     * Set directly by newInstance rather than through the arguments, so onOrderClicked needs an
     * instance built by newInstance for this property to be initialized.
     */
    private lateinit var orderClickObservable: EventStream<DocksideCardOrder>

    /**
     * Wraps the caller's listener and passes each of the three callbacks straight through.
     */
    private class ListenerForwarder(private val  listener: DocksideOptionsListener) : DocksideOptionsListener {
        override fun onViewDalratroOrder() {
            listener.onViewDalratroOrder()
        }

        override fun onCancelDalratro() {
            listener.onCancelDalratro()
        }

        override fun onCancel() {
            listener.onCancel()
        }
    }
    companion object {
        private val TAG = DalratroOptionsDialogFragment::class.java.simpleName

        /**
         * show() is called before the listener is attached; the handlers read the listener only
         * when a button is pressed.
         */
        fun newInstance(
            listener: DocksideOptionsListener,
            fragmentManager: FragmentManager,
            orders: ArrayList<DocksideCardOrder>,
            orderClickObservable: EventStream<DocksideCardOrder>
        ) : DalratroOptionsDialogFragment {
            val instance = DalratroOptionsDialogFragment()

            val bundle = Bundle()
            bundle.putSerializable("cancel_orders", orders)
            instance.arguments = bundle

            instance.orderClickObservable = orderClickObservable

            instance.show(fragmentManager, TAG)

            val listenerForwarder = ListenerForwarder(listener)

            instance.setListener(listenerForwarder)

            return instance
        }

        /**
         * The handlers take the fragment explicitly; each one notifies first and then dismisses.
         */
        private fun onCancelClicked(instance: DalratroOptionsDialogFragment, view: View) {
            instance.listener?.onCancelDalratro()
            instance.dismiss()
        }

        private fun onViewOrderClicked(instance: DalratroOptionsDialogFragment, view: View) {
            instance.listener?.onViewDalratroOrder()
            instance.dismiss()
        }

        private fun onOrderClicked(
            instance: DalratroOptionsDialogFragment,
            order: DocksideCardOrder,
            view: View
        ) {
            val orderToDock = order

            // Only the event stream learns which order was picked; the listener is not called on
            // this path.
            instance.orderClickObservable.onNext(orderToDock)

            instance.dismiss()
        }
    }

    // Prefers the PO number, then the job number, then the order number.
    private fun formatOrderTitle(
        order: DocksideCardOrder,
        activity: FragmentActivity,
    ): CharSequence {
        // For example, poNumber "" with jobNumber null falls through to the order-number string,
        // while poNumber "" with jobNumber "J1" uses the job-number string.
        val titleValue: String = if (!order.poNumber.isNullOrEmpty()) {
            String.format(activity.getString(R.string.dalratro_ticket_number_po_number), order.poNumber)
        } else if (order.jobNumber.isNullOrEmpty())
            String.format(activity.getString(R.string.dalratro_status_number_order_number), order.orderNumber)
        else
            String.format(activity.getString(R.string.dalratro_status_number_job_number), order.jobNumber)
        return titleValue as CharSequence
    }

    private fun populateOrders(
        view: View,
        inflater: LayoutInflater,
        activity: FragmentActivity
    ): LinearLayout {
        ordersContainer = view.findViewById(R.id.dalratro_options_orders_container)

        // Clears whatever the inflated layout already holds, so the container ends up with only
        // the order buttons built below.
        ordersContainer.removeAllViews()

        // An empty list leaves the container with no buttons; each order's button text is the
        // prefix format filled with the title from formatOrderTitle.
        orders.forEach { order ->
            val orderButtonView = inflater.inflate(R.layout.dalratro_option_order_item, null)
            val orderButton: Button = orderButtonView.findViewById(R.id.btnViewExpressOrder)
            val orderButtonFormat = activity.getString(R.string.dalratro_options_dialog_button_view_order_with_prefix)
            val orderTitle = formatOrderTitle(order, activity)
            val orderButtonTitle = String.format(orderButtonFormat, orderTitle)

            orderButton.text = orderButtonTitle
            orderButton.setOnClickListener {
                onOrderClicked(this, order, it)
            }

            ordersContainer.addView(orderButtonView)
        }

        return ordersContainer
    }

    private fun setListener(listener: DocksideOptionsListener) {
        this.listener = listener
    }

    /**
     * Back press or an outside touch reports onCancel, which is distinct from onCancelDalratro.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        this.listener?.onCancel()
        dismiss()
    }

    override fun onCreateDialog(bundle: Bundle?) : Dialog {
        val activity = activity
        if (activity != null) {
            // Missing arguments throw IllegalArgumentException; a missing key or a value of
            // another type fails at the unchecked cast.
            arguments?.let { arguments ->
                this.orders = arguments.getSerializable("cancel_orders") as ArrayList<DocksideCardOrder>
            } ?: throw IllegalArgumentException("Argument object is null")

            val inflater = activity.layoutInflater

            // Inflated without a parent because AlertDialog.Builder.setView places it in the
            // dialog.
            val dialogView = inflater.inflate(R.layout.dalratro_options_dialog, null)
            ordersContainer = populateOrders(dialogView, inflater, activity)

            cancelButton = dialogView.findViewById(R.id.btnCancelDalratro)
            viewOrderButton = dialogView.findViewById(R.id.btnViewDalratroOrder)

            cancelButton.setOnClickListener {
                onCancelClicked(this@DalratroOptionsDialogFragment, it)
            }

            viewOrderButton.setOnClickListener {
                onViewOrderClicked(this@DalratroOptionsDialogFragment, it)
            }

            return AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .create()
        } else throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Closing on pause keeps the dialog from persisting once the host leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
