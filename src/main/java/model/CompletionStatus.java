package model;

/**
 * How far a claim form tab has been filled in.
 */
public enum CompletionStatus {
    EMPTY,
    INCOMPLETE,
    INCOMPLETE_WITH_ERRORS,
    COMPLETED
}
