/*
 * Shows results rows (an empty-state row, headers and failed parts), picks a holder by viewType
 * and diffs lists with ResultsDiffCallback. The filterable passed to the constructor goes to the
 * empty-state holder. loadingState goes to every failed-part holder. Each holder's subscriptions
 * are released in onViewRecycled before the holder is reused.
 */
package app.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.history.ResultsListItem.FailedPartItem
import app.ui.history.ResultsListItem.Header
import databinding.FailedPartItemBinding
import databinding.HeaderItemBinding
import databinding.ResultsViewBinding
import reactive.ValueSubject
import viewholder.FailedPartViewHolder
import viewholder.HeaderViewHolder
import viewholder.ResultsViewHolder

class ResultsAdapter(private val filterable: Filterable) :
    ListAdapter<ResultsListItem, RecyclerView.ViewHolder>(ResultsDiffCallback()) {

    /**
     * Starts at false and is shared by every FailedPartViewHolder built below.
     */
    val loadingState: ValueSubject<Boolean> = ValueSubject.createDefault(false)

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // ResultsEmptyItem falls to else and gets no bind call, so its holder is set up only in
        // its constructor.
        when (item) {
            is Header -> {
                (holder as HeaderViewHolder).bind(item.title)
            }
            is FailedPartItem -> {
                (holder as FailedPartViewHolder).bind(item.failedPart)
            }
            else -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 0 matches ResultsEmptyItem.viewType.
            0 -> {
                ResultsViewHolder(
                    parent.context,
                    filterable,
                    ResultsViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            1 -> {
                HeaderViewHolder(
                    HeaderItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
            else -> {
                // Any type other than 0 or 1, including the failed part's 2, gets this holder.
                FailedPartViewHolder(
                    FailedPartItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ), loadingState
                )
            }
        }

    }

    /**
     * Releases the subscriptions of empty-state and failed-part holders before reuse; header
     * holders have nothing released here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ResultsViewHolder) {
            holder.disposable().dispose()
        }
        if (holder is FailedPartViewHolder) {
            holder.disposables().clear()
        }
    }
}
