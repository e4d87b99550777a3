/*
 * Tells DiffUtil how replacement list rows map across updates: rows of different kinds never
 * match, headers match by title, and part rows match by the part's id().
 */
package app.ui.history

import androidx.recyclerview.widget.DiffUtil
import app.ui.history.ReplacementListItem.Header
import app.ui.history.ReplacementListItem.ReplacementPartItem

class ReplacementPartDiffCallback : DiffUtil.ItemCallback<ReplacementListItem>() {

    override fun areItemsTheSame(
        oldItem: ReplacementListItem,
        newItem: ReplacementListItem
    ): Boolean {
        return when (oldItem) {
            is ReplacementPartItem -> when (newItem) {
                is ReplacementPartItem -> oldItem.replacementPart.id() == newItem.replacementPart.id()
                else -> false
            }
            is Header -> when (newItem) {
                is Header -> oldItem.title == newItem.title
                else -> false
            }
        }
    }

    override fun areContentsTheSame(
        oldItem: ReplacementListItem,
        newItem: ReplacementListItem
    ): Boolean {
        // Data-class equality, which compares the wrapped title or ReplacementPart using its
        // equals.
        return oldItem == newItem
    }
}
