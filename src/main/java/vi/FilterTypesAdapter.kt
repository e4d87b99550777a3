/*
 * Flattens the filter types into a single row list, each FilterType followed by its options. Each
 * row's class picks its view type, and the same position indexes the rows both for the type and
 * for binding. A tick is written into the same FilterOption objects the caller passed in, so their
 * FilterType.selectedOptions() reflects the screen.
 */
package vi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.es.CEdev.R

/**
 * The filter screen's list: each filter's title followed by a tick box per value. Ticking a box
 * selects the value in the [FilterOption] itself.
 */
class FilterTypesAdapter(filterTypes: List<FilterType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Titles and values in display order. */
    private val rows: List<Any> = filterTypes.flatMap { listOf<Any>(it) + it.options }

    /**
     * For example, two types with two options and one option give the rows [T1, a, b, T2, c]: five
     * items, with titles at positions 0 and 3.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is FilterType) VIEW_TITLE else VIEW_OPTION

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TITLE) {
            TitleHolder(inflater.inflate(R.layout.item_filter_type, parent, false))
        } else {
            OptionHolder(inflater.inflate(R.layout.item_filter_option, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleHolder -> holder.title.text = (rows[position] as FilterType).title
            is OptionHolder -> holder.bind(rows[position] as FilterOption)
        }
    }

    private class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.filter_type_title)
    }

    private class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBox: CheckBox = view.findViewById(R.id.filter_option_check)

        fun bind(option: FilterOption) {
            // The old listener is removed before isChecked is set, so a recycled box does not
            // write this row's state into the option it showed before.
            checkBox.setOnCheckedChangeListener(null)
            // The count is shown only when positive, e.g. "Acme (12)"; with a count of 0, only the
            // value is shown.
            checkBox.text = if (option.count > 0) "${option.value} (${option.count})" else option.value
            checkBox.isChecked = option.isSelected
            checkBox.setOnCheckedChangeListener { _, checked -> option.isSelected = checked }
        }
    }

    private companion object {
        const val VIEW_TITLE = 0
        const val VIEW_OPTION = 1
    }
}
