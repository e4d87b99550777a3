package viewholder

import androidx.recyclerview.widget.RecyclerView
import databinding.ReplacementPartItemBinding
import entity.ReplacementPart
import reactive.ValueSubject

/**
 * A replacement part the user can choose; choosing one publishes it on the shared subject, which
 * also unchecks the other rows.
 */
class ReplacementPartViewHolder(
    private val binding: ReplacementPartItemBinding,
    private val replacementPartsSubject: ValueSubject<ReplacementPart>
) : RecyclerView.ViewHolder(binding.root) {

    private var part: ReplacementPart? = null
    private var chosenPart: ReplacementPart? = null

    init {
        // One subscription for the holder's life: the radio shows whether its part is the chosen one.
        replacementPartsSubject.subscribe { chosen ->
            chosenPart = chosen
            binding.replacementPartRadioButton.isChecked = part != null && chosen == part
        }
    }

    fun bind(replacementPart: ReplacementPart) {
        part = replacementPart
        binding.replacementPartNumber.text = replacementPart.partNumber ?: ""
        binding.replacementPartDescription.text = replacementPart.description ?: ""
        binding.replacementPartRadioButton.isChecked = chosenPart != null && chosenPart == replacementPart
        val choose = { replacementPartsSubject.onNext(replacementPart) }
        binding.replacementPartRadioButton.setOnClickListener { choose() }
        binding.replacementPartContainer.setOnClickListener { choose() }
    }
}
