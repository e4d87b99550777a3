/*
 * Called as a function, yielding a list of account numbers that may be null.
 */
package app.usecase

interface AccountNumberListUseCase {
    operator fun invoke(): List<Int>?
}
