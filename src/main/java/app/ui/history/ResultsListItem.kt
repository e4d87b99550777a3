/*
 * Row kinds for the results list; viewType 0 is empty state, 1 header, 2 failed part.
 */
package app.ui.history

import entity.FailedPart

sealed class ResultsListItem(val viewType: Int) {

    data class Header(val title: String) : ResultsListItem(viewType = 1)

    data class FailedPartItem(val failedPart: FailedPart) : ResultsListItem(viewType = 2)

    object ResultsEmptyItem : ResultsListItem(viewType = 0)

}
