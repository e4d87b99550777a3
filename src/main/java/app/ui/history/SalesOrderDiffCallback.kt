/*
 * Sales order rows count as the same item when their itemCode() strings match ignoring case;
 * content changes are found with equals.
 */
package app.ui.history

import androidx.recyclerview.widget.DiffUtil
import entity.SalesOrderItem

class SalesOrderDiffCallback : DiffUtil.ItemCallback<SalesOrderItem>() {

    override fun areItemsTheSame(oldItem: SalesOrderItem, newItem: SalesOrderItem): Boolean {
        return oldItem.itemCode().equals(newItem.itemCode(), true)
    }

    override fun areContentsTheSame(oldItem: SalesOrderItem, newItem: SalesOrderItem): Boolean {
        return oldItem == newItem
    }

}
