package listeners

/**
 * Answers from the pickup options dialog. Viewing the order means checking in for the pickup, and
 * cancelling the pickup means asking for its cancellation.
 */
interface DocksideOptionsListener {

    fun onCheckInRequested() {}

    fun onCancelRequested() {}

    fun onViewDalratroOrder() {
        onCheckInRequested()
    }

    fun onCancelDalratro() {
        onCancelRequested()
    }

    /** The dialog was closed without a choice. */
    fun onCancel()
}
