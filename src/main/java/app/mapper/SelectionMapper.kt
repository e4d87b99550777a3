/*
 * Turns a selection list into items and skips entries without a name. It returns null when the
 * list or its items are null or when no entry has a name, and never returns an empty list.
 */
package app.mapper

import dto.SelectionListDto
import ho.SelectionItem

class SelectionMapper  {

    fun toSelectionList(
        selection: SelectionListDto?
    ): List<SelectionItem>? {
        val result = selection?.items
            ?.mapNotNull { item ->
                val name = item.name ?: return@mapNotNull null
                SelectionItem(
                    name = name,
                    code = item.code,
                    checked = item.checked
                )
            }
        return if (result.isNullOrEmpty()) null else result.toList()
    }
}
