/*
 * Called as a function, returning the branch id as a non-null String.
 */
package app.usecase

interface BranchIdUseCase {
    operator fun invoke(): String
}
