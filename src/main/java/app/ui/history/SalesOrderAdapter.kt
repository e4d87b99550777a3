/*
 * Lists SalesOrderItem entries in a single row type and finds changes with SalesOrderDiffCallback.
 * Each row is a SalesOrderItemViewHolder that receives the parent's context and the shared
 * salesOrderItemsSubject.
 */
package app.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.SalesOrderItemBinding
import entity.SalesOrderItem
import reactive.EventSubject
import viewholder.SalesOrderItemViewHolder

class SalesOrderAdapter :
    ListAdapter<SalesOrderItem, RecyclerView.ViewHolder>(SalesOrderDiffCallback()) {

    /**
     * One subject is given to every row holder created in onCreateViewHolder.
     */
    val salesOrderItemsSubject: EventSubject<SalesOrderItem> = EventSubject.create()

    override fun getItemViewType(position: Int): Int {
        // A single view type, so every row uses the same holder class and the cast in
        // onBindViewHolder holds.
        return 0;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val salesOrderItem = getItem(position)
        (holder as SalesOrderItemViewHolder).bind(salesOrderItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SalesOrderItemViewHolder(
            parent.context, SalesOrderItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ), salesOrderItemsSubject
        )
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    /**
     * Empty, so recycled holders keep whatever state they already hold.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }
}
