/*
 * Row kinds for the replacement-parts list; viewType tags headers as 1 and parts as 2.
 */
package app.ui.history

import entity.ReplacementPart

sealed class ReplacementListItem(val viewType: Int) {

    data class Header(val title: String) : ReplacementListItem(viewType = 1)

    data class ReplacementPartItem(val replacementPart: ReplacementPart) :
        ReplacementListItem(viewType = 2)

}
