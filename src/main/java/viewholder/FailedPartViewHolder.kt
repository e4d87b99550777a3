package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.FailedPartItemBinding
import entity.FailedPart
import io.reactivex.rxjava3.disposables.CompositeDisposable
import reactive.ValueSubject

/**
 * A failed part of a claim, ticked to include it. While [loadingState] is true (replacements are
 * being loaded) the row shows progress and cannot be changed.
 */
class FailedPartViewHolder(
    private val binding: FailedPartItemBinding,
    private val loadingState: ValueSubject<Boolean>
) : RecyclerView.ViewHolder(binding.root) {

    private val disposables = CompositeDisposable()

    /** Subscriptions of the bound row; cleared when the row is recycled. */
    fun disposables(): CompositeDisposable = disposables

    fun bind(failedPart: FailedPart) {
        binding.failedPartNumber.text = failedPart.partNumber ?: ""
        binding.failedPartDescription.text = failedPart.description ?: ""
        binding.failedPartQuantity.text = failedPart.quantity?.toString() ?: ""

        binding.failedPartCheckBox.setOnCheckedChangeListener(null)
        binding.failedPartCheckBox.isChecked = failedPart.isSelected
        binding.failedPartCheckBox.setOnCheckedChangeListener { _, checked -> failedPart.isSelected = checked }
        binding.failedPartContainer.setOnClickListener {
            if (binding.failedPartCheckBox.isEnabled) binding.failedPartCheckBox.toggle()
        }

        disposables.add(loadingState.subscribe { loading ->
            binding.failedPartProgress.visibility = if (loading) View.VISIBLE else View.GONE
            binding.failedPartCheckBox.isEnabled = !loading
        })
    }
}
