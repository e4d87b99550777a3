/*
 * Binds each OrderInfo's number as text. The row's arrow and click behavior come from the one
 * isECommerceUser flag fixed at construction.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.es.CEdev.R
import paymentmodel.OrderInfo

/**
 * Lists the orders of a payment summary. Only e-commerce users can open an order; for them a
 * tapped row is handed to [onOrderClicked].
 */
class OrderListAdapter(
    private val orders: List<OrderInfo>,
    private val onOrderClicked: (OrderInfo) -> Unit,
    private val isECommerceUser: Boolean
) : RecyclerView.Adapter<OrderListAdapter.OrderHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_payment_order, parent, false)
        return OrderHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val order = orders[position]
        // A null order number shows as empty text.
        holder.orderNumber.text = order.orderNumber?.toString() ?: ""
        holder.arrow.visibility = if (isECommerceUser) View.VISIBLE else View.GONE
        if (isECommerceUser) {
            holder.itemView.setOnClickListener { onOrderClicked(order) }
        } else {
            holder.itemView.setOnClickListener(null)
            // setOnClickListener marks a view clickable even when given null, so clickability is
            // switched off afterwards.
            holder.itemView.isClickable = false
        }
    }

    override fun getItemCount(): Int = orders.size

    /** Views of one order row. */
    class OrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val orderNumber: TextView = view.findViewById(R.id.payment_order_number)
        val arrow: View = view.findViewById(R.id.payment_order_arrow)
    }
}
