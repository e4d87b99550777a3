/*
 * Shows ReplacementListItem rows in a RecyclerView and uses ReplacementPartDiffCallback to work
 * out changes when a new list is submitted. getItemViewType hands each row's viewType to
 * onCreateViewHolder, which builds a header holder or a part holder. onBindViewHolder then casts
 * the holder back to the matching kind. Every part holder receives the same
 * replacementPartsSubject.
 */
package app.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.history.ReplacementListItem.Header
import app.ui.history.ReplacementListItem.ReplacementPartItem
import databinding.HeaderItemBinding
import databinding.ReplacementPartItemBinding
import entity.ReplacementPart
import reactive.ValueSubject
import viewholder.HeaderViewHolder
import viewholder.ReplacementPartViewHolder

class ReplacementPartsAdapter :
    ListAdapter<ReplacementListItem, RecyclerView.ViewHolder>(ReplacementPartDiffCallback()) {

    /**
     * Handed to every ReplacementPartViewHolder built in onCreateViewHolder and exposed here for
     * outside code to read.
     */
    val replacementPartsSubject: ValueSubject<ReplacementPart> = ValueSubject.create()

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The casts rely on the holder having been built for the same viewType this row reports.
        when (item) {
            is Header -> {
                (holder as HeaderViewHolder).bind(item.title)
            }
            is ReplacementPartItem -> {
                (holder as ReplacementPartViewHolder).bind(item.replacementPart)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only 1 gets a header holder; any other value, including 2, gets a part holder.
        return if (viewType == 1) {
            HeaderViewHolder(
                HeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        } else {
            ReplacementPartViewHolder(
                ReplacementPartItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ), replacementPartsSubject
            )
        }
    }
}
