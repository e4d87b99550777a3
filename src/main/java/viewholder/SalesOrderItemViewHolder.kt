package viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.es.CEdev.R
import databinding.SalesOrderItemBinding
import entity.SalesOrderItem
import reactive.EventSubject

/**
 * A sales order line found for a claim; tapping it publishes the item so its replacement parts
 * can be loaded.
 */
class SalesOrderItemViewHolder(
    private val context: Context,
    private val binding: SalesOrderItemBinding,
    private val salesOrderItemsSubject: EventSubject<SalesOrderItem>
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(salesOrderItem: SalesOrderItem) {
        binding.salesOrderNumber.text = context.getString(R.string.sales_order_item_code, salesOrderItem.itemCode())
        binding.salesOrderDate.visibility = View.GONE
        binding.salesOrderStatus.visibility = View.GONE
        binding.salesOrderDescription.visibility = View.GONE
        binding.salesOrderContainer.setOnClickListener { salesOrderItemsSubject.onNext(salesOrderItem) }
    }
}
