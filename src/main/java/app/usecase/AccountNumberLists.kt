package app.usecase

/**
 * Whether a list of account numbers that may be missing holds none: [AccountNumberListUseCase]
 * may answer null instead of an empty list, and both mean the customer has no account numbers.
 */
internal fun <T> List<T>?.isEmpty(): Boolean = this == null || this.size == 0
