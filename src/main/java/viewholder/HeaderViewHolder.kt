package viewholder

import androidx.recyclerview.widget.RecyclerView
import databinding.HeaderItemBinding

/**
 * A section title row of the warranty history lists.
 */
class HeaderViewHolder(private val binding: HeaderItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(title: String) {
        binding.headerTitle.text = title
    }
}
