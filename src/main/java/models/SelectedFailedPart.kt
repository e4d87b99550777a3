package models

/**
 * A failed part the user selected for a credit memo, with the Mincron GUID of its unit.
 */
data class SelectedFailedPart(
    val micronUnitGuid: String,
)
