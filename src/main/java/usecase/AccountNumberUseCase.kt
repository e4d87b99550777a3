package usecase

/**
 * The account numbers of the signed-in user, as one use case. Implementations hold the account
 * list and the current-account providers; nothing is read through this type itself.
 */
interface AccountNumberUseCase
