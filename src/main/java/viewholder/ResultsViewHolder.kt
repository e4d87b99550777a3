package viewholder

import android.content.Context
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.es.CEdev.R
import databinding.ResultsViewBinding
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The row shown when a search finds no failed parts; its button clears the search filter.
 */
class ResultsViewHolder(
    context: Context,
    private val filterable: Filterable,
    private val binding: ResultsViewBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val disposable: Disposable

    init {
        binding.resultsEmptyText.text = context.getString(R.string.warranty_results_empty)
        binding.resultsClearButton.setOnClickListener { filterable.filter.filter("") }
        disposable = Disposable.fromAction { binding.resultsClearButton.setOnClickListener(null) }
    }

    /** Disposing it detaches the clear button. */
    fun disposable(): Disposable = disposable
}
