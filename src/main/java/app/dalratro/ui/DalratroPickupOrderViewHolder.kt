package app.dalratro.ui

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.es.CEdev.R
import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * One order of the pickup list: its number and PO, a box to include it in the check-in and a
 * button to pay it by QR code. Ticking a box publishes the order on the shared order subject and
 * shows the check-in controls through the shared visibility subject.
 */
class DalratroPickupOrderViewHolder(
    view: View,
    private val visibilitySubject: vk.a_2<Boolean>,
    private val orderSubject: vk.a_2<ExpressOrder>,
    private val regularFont: Typeface,
    private val boldFont: Typeface,
    private val createQrPaymentCallback: (ExpressOrder) -> Any
) : RecyclerView.ViewHolder(view) {

    private val orderNumberText: TextView = view.findViewById(R.id.pickup_order_number)
    private val poNumberText: TextView = view.findViewById(R.id.pickup_order_po_number)
    private val selectBox: CheckBox = view.findViewById(R.id.pickup_order_select)
    private val payButton: Button = view.findViewById(R.id.pickup_order_pay_button)

    /** Cleared when the row is recycled. */
    val disposables = CompositeDisposable()

    init {
        orderNumberText.typeface = boldFont
        poNumberText.typeface = regularFont
        selectBox.typeface = regularFont
        payButton.typeface = regularFont
    }

    fun bindOrder(activity: Activity, order: ExpressOrder, position: Int) {
        orderNumberText.text = activity.getString(R.string.dalratro_pickup_order_number, order.orderNumber ?: "")
        if (order.poNumber.isNullOrEmpty()) {
            poNumberText.visibility = View.GONE
        } else {
            poNumberText.text = activity.getString(R.string.dalratro_pickup_po_number, order.poNumber)
            poNumberText.visibility = View.VISIBLE
        }
        selectBox.contentDescription =
            activity.getString(R.string.dalratro_pickup_select_order_description, position + 1)

        selectBox.setOnCheckedChangeListener(null)
        selectBox.isChecked = order.isSelected
        selectBox.setOnCheckedChangeListener { _, isChecked ->
            order.isSelected = isChecked
            if (isChecked) orderSubject.onNext(order)
            visibilitySubject.onNext(isChecked)
        }

        payButton.setOnClickListener { createQrPaymentCallback(order) }
    }
}
