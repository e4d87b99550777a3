package app.usecase

/** Retrieves the role assigned to the current user. */
interface UserRoleUseCase {
    /**
     * Returns a role name synchronously and never null.
     */
    operator fun invoke(): String
}
