/*
 * Shows a pickup ticket dialog with a QR code built from an order id, the ticket number as its
 * title and an optional PO number. The create factory packs the three strings into the arguments
 * bundle under fixed keys and shows the fragment. onCreate reads them back into lateinit fields,
 * and onCreateDialog inflates the layout and fills its views from those fields. So onCreate must
 * run first, and the keys written in create must match the keys read in onCreate.
 */
package com.dalratro.presentation.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.QuickResponseCodeView
import resources.Layouts
import resources.ResourceIds
import resources.Strings

internal class QRCodeDialogFragment : DialogFragment() {

    private lateinit var btnActionHighlighted: Button

    private lateinit var tvTitle: TextView

    private lateinit var tvPONumber: TextView

    /**
     * Holds the value encoded into the QR code; it is set only in onCreate from the arguments.
     */
    private lateinit var orderId: String

    private lateinit var ticketNumber: String

    private lateinit var poNumber: String

    companion object {

        private val tag = QRCodeDialogFragment::class.java.simpleName

        fun create(
            orderId: String,
            poNumber: String,
            ticketNumber: String,
            fragmentManager: FragmentManager
        ): QRCodeDialogFragment {

            val dialog = QRCodeDialogFragment()

            val bundle = Bundle()

            bundle.putString(
                "dalratro_ticket_number",
                ticketNumber
            )

            bundle.putString(
                "dalratro_order_id",
                orderId
            )

            bundle.putString(
                "dalratro_po_number",
                poNumber
            )

            dialog.arguments = bundle
            dialog.show(fragmentManager, tag)

            return dialog
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        arguments?.let {

            // Each missing key throws at once, so a fragment without a complete bundle fails here
            // instead of on a later lateinit access.
            ticketNumber = it.getString("dalratro_ticket_number")
                ?: throw IllegalArgumentException("dalratro_ticket_number is null")

            orderId = it.getString("dalratro_order_id")
                ?: throw IllegalArgumentException("dalratro_order_id is null")

            poNumber = it.getString("dalratro_po_number")
                ?: throw IllegalArgumentException("dalratro_po_number is null")
        }

        // Runs after the let block. When arguments is null the block is skipped and this line is
        // what throws, so no lateinit field is left unset past onCreate.
        arguments ?: throw IllegalArgumentException("Argument object is null")
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {

        val activity = activity
            ?: throw IllegalStateException("Activity cannot be null")

        val layoutInflater = requireActivity().layoutInflater

        val viewInflated = layoutInflater.inflate(
            Layouts.dialog_dalratro_qr_ticket,
            null
        )

        btnActionHighlighted = viewInflated.findViewById(ResourceIds.btnHighlightedAction)

        tvTitle = viewInflated.findViewById(ResourceIds.tvTitle)

        tvPONumber = viewInflated.findViewById(ResourceIds.tv_po_number_dalratro_qr_ticket)

        tvTitle.text = context?.getString(
            Strings.dalratro_qr_ticket_number,
            ticketNumber
        )

        // An empty PO number hides the line. For example, "" makes the view GONE, while "12345" is
        // formatted into the PO string resource.
        if (poNumber.isNotEmpty()) {
            tvPONumber.text = context?.getString(Strings.dalratro_qr_po_number, poNumber)
        } else {
            tvPONumber.visibility = View.GONE
        }

        val qrCode: QuickResponseCodeView =
            viewInflated.findViewById(ResourceIds.qr_code)

        qrCode.generateQrCode(
            orderId,
            context,
            QuickResponseCodeView.DEFAULT_SIZE
        )

        // The button only closes the dialog and passes no result back to the caller.
        btnActionHighlighted.setOnClickListener {
            dismiss()
        }

        return AlertDialog.Builder(activity)
            .setView(viewInflated)
            .create()
    }
}
