package api

/**
 * The answer given in a two-button dialog. The positive answer is reported under each of its
 * names (onAccepted, onConfirm, onConfirmed, onPositive) and the negative one likewise (onDeclined,
 * onCancel, onNegative); implementations override the names they use, the others do nothing.
 */
interface DialogCallback {

    /** The highlighted (positive) button was pressed. */
    fun onAccepted() {}

    fun onConfirm() {}

    fun onConfirmed() {}

    fun onPositive() {}

    /** The regular (negative) button was pressed, or the dialog was cancelled. */
    fun onDeclined() {}

    fun onCancel() {}

    fun onNegative() {}
}
