package claimtabs;

import model.CompletionStatus;

/**
 * Statuses the customer and repair tabs report; they are the claim form's completion statuses.
 */
public final class TabStatus {

    public static final CompletionStatus EMPTY = CompletionStatus.EMPTY;

    public static final CompletionStatus INCOMPLETE = CompletionStatus.INCOMPLETE;

    public static final CompletionStatus COMPLETED = CompletionStatus.COMPLETED;

    private TabStatus() {
    }
}
