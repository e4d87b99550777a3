/*
 * DiffUtil rules for results rows: failed parts match by id(), headers match by title, and
 * ResultsEmptyItem matches only another ResultsEmptyItem. Rows of different kinds never match.
 */
package app.ui.history

import androidx.recyclerview.widget.DiffUtil
import app.ui.history.ResultsListItem.FailedPartItem
import app.ui.history.ResultsListItem.Header
import app.ui.history.ResultsListItem.ResultsEmptyItem

class ResultsDiffCallback : DiffUtil.ItemCallback<ResultsListItem>() {

    override fun areItemsTheSame(oldItem: ResultsListItem, newItem: ResultsListItem): Boolean {
        return when (oldItem) {
            is FailedPartItem -> when (newItem) {
                is FailedPartItem -> oldItem.failedPart.id() == newItem.failedPart.id()
                else -> false
            }
            is Header -> when (newItem) {
                is Header -> oldItem.title == newItem.title
                else -> false
            }
            ResultsEmptyItem -> newItem is ResultsEmptyItem
        }
    }

    /**
     * Data-class equality for headers and failed parts; the ResultsEmptyItem object equals only
     * itself.
     */
    override fun areContentsTheSame(oldItem: ResultsListItem, newItem: ResultsListItem): Boolean {
        return oldItem == newItem
    }
}
